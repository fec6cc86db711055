/*
 * Plays the menu light animation; posted 100 ms after the menu is shown or hidden, so it runs for
 * both.
 */
package com.rentafen.sebha;

import android.view.animation.AnimationUtils;

final class MenuLightRunnable implements Runnable {

    final AndroidSebhaActivity activity;

    MenuLightRunnable(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.lightImg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.menue_light_anim));
    }
}
