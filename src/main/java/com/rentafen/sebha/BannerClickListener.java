package com.rentafen.sebha;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Opens the sliding drawer showing the large image of the ad currently in the small banner, or the
 * built-in large banner while ads are not loaded.
 */
final class BannerClickListener implements View.OnClickListener {

    final AndroidSebhaActivity activity;

    BannerClickListener(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.adsLoaded)
            activity.bigAdvBg.setBackgroundDrawable(Drawable.createFromPath(((Advertisement) activity.adverts.elementAt(activity.currentAdIndex)).getDamImgPath()));
        else
            activity.bigAdvBg.setBackgroundResource(R.drawable.big_banner);

        // The drawer must be made visible before animateOpen, because the close listener sets it
        // to GONE.
        activity.slidingDrawer.setVisibility(View.VISIBLE);
        activity.slidingDrawer.animateOpen();
    }
}
