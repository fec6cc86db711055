/*
 * Runs 250 ms after a counted release. When counter2 is one short of the limit, such as 32 of 33,
 * the top bead switches to the sharshoba_new image; after a wrap counter2 is -1 and it returns to
 * kharza_new.
 */
package com.rentafen.sebha;

final class TopImageRunnable implements Runnable {

    final AndroidSebhaActivity activity;

    TopImageRunnable(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.counter2 == activity.maxNumber - 1) {
            activity.topKharaza.setImageResource(R.drawable.sharshoba_new);
        } else {
            activity.topKharaza.setImageResource(R.drawable.kharza_new);
        }
    }
}
