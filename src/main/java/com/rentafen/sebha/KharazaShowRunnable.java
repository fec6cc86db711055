/*
 * Runs 10 ms after a counted release, showing the hidden bead and playing its animation while the
 * drag bead is invisible.
 */
package com.rentafen.sebha;

import android.view.View;
import android.view.animation.AnimationUtils;

final class KharazaShowRunnable implements Runnable {

    final AndroidSebhaActivity activity;

    KharazaShowRunnable(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.hiddenKharaza.setVisibility(View.VISIBLE);
        activity.hiddenKharaza.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.kharaza_anim));
    }
}
