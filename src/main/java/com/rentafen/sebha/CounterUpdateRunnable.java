package com.rentafen.sebha;

/**
 * Runs 210 ms after each counted release to show the count and buzz. When counter2 reaches the
 * limit, say 33 of 33, it becomes -1, shows 0 and gives a 500 ms vibration; the next release then
 * raises it to 0.
 */
final class CounterUpdateRunnable implements Runnable {

    final AndroidSebhaActivity activity;

    CounterUpdateRunnable(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.counter2 > activity.maxNumber - 1) {
            activity.counter2 = -1;
            activity.counter.setText("0");
            if (activity.vibrator != null)
                activity.vibrator.vibrate(500);
            activity.resetButton.setBackgroundResource(R.drawable.img_00_brown);
            activity.dragKharaza.setBackgroundResource(R.drawable.sharshoba_new);
        } else {
            activity.counter.setText(activity.counter2 + "");
            if (activity.vibrator != null)
                activity.vibrator.vibrate(75);            
            activity.dragKharaza.setBackgroundResource(R.drawable.kharza_new);
        }
    }
}
