/*
 * Cycles the small banner through the downloaded adverts every five seconds. Each run shows the
 * image at index, records it in activity.currentAdIndex so the click listeners open the matching
 * ad, then reposts itself on the activity's handler.
 */
package com.rentafen.sebha;

import android.graphics.drawable.Drawable;
import android.os.Handler;

final class AdvRotationRunnable implements Runnable {

    final AndroidSebhaActivity activity;
    private final int total;
    private final Handler handler;
    int index;

    AdvRotationRunnable(AndroidSebhaActivity activity, int total, Handler handler) {
        this.activity = activity;
        this.total = total;
        this.handler = handler;
        index = 0;
    }

    @Override
    public final void run() {
        activity.advImage.setBackgroundDrawable(Drawable.createFromPath(((Advertisement) activity.adverts.elementAt(index)).getSamImgPath()));
        activity.currentAdIndex = index;
        index++;
        // Wraps after the last ad. With total 3 the banner shows 0, 1, 2, 0 and so on; total is
        // fixed when the runnable is built, so ads added later are never reached.
        if (index == total)
            index = 0;
        handler.postDelayed(this, 5000);
    }
}
