/*
 * Opens the large advert's target in whichever app handles the URI: the current ad's link once ads
 * are loaded, otherwise a store details page. It reads currentAdIndex, which the rotation keeps in
 * step with the shown banner.
 */
package com.rentafen.sebha;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * This class handles what will be done when the large ad is clicked. The ad's associated link is opened, or a store page when no ads are loaded.
 */
final class AdvertClickListener implements View.OnClickListener {

    final AndroidSebhaActivity activity;

    AdvertClickListener(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // what will be displayed
        String data = "";

        if (activity.adsLoaded == false) // ads not fetched yet; open application in Google Play
            data = "market://details?id=com.example.app";
        else
            data = ((Advertisement) activity.adverts.elementAt(activity.currentAdIndex)).getLink();
        
        // ACTION_VIEW with only a data URI lets the system choose the handler, such as a browser
        // for an http link or the store app for the market scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        activity.startActivity(intent);
    }
}
