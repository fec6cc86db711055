/*
 * Runs 210 ms after a counted release, hiding the animated bead and showing again the drag bead
 * that onTouch made invisible.
 */
package com.rentafen.sebha;

import android.view.View;

final class KharazaHideRunnable implements Runnable {

    final AndroidSebhaActivity activity;

    KharazaHideRunnable(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.hiddenKharaza.setVisibility(View.INVISIBLE);
        activity.dragKharaza.setVisibility(View.VISIBLE);
    }
}
