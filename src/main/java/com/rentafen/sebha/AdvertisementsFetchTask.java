/*
 * Loads adverts off the UI thread. onPreExecute shows the built-in banner and clears adsLoaded;
 * doInBackground sends the list request with app_id 2, builds an Advertisement for each returned
 * entry and keeps only those whose images download. onPostExecute then marks ads loaded, starts
 * rotation, enables the banner and saves the list to preferences so a later offline start can
 * rebuild it.
 */
package com.rentafen.sebha;

import android.os.AsyncTask;

import java.util.Vector;

final class AdvertisementsFetchTask extends AsyncTask {

    final AndroidSebhaActivity activity;

    /** SOAP related */
    private String methodName = "getAdvertisments";
    private boolean success;

    AdvertisementsFetchTask(AndroidSebhaActivity activity) {
        this.activity = activity;
    }

    private Void fetchAdverts() {

        try {

            // SOAP start
            org.a.a.h request = new org.a.a.h("http://WS/", methodName);
            request.b("app_id", 2);

            org.a.a.j envelope = new org.a.a.j();
            envelope.p = false;
            envelope.b = request;

            org.a.b.a transport = new org.a.b.a("http://ads.example/SebhaAdvertizments/Advertisments2WS");
            transport.a("http://WS/Advertisments2WS/getAdvertismentsRequest", envelope);
            Vector response = (Vector) envelope.a();

            // parse ads details saving in 'Advertisement' objects
            for (int i = 0; i < response.size(); i++) {

                // These defaults stay in place for any field the entry does not contain.
                int id = -1;
                String link = "", samImgUrl = "", damImgUrl = "";

                org.a.a.h ad = (org.a.a.h) response.elementAt(i);

                // Each field is read only when its name occurs in the entry's string form, so an
                // entry without det_img keeps an empty large-image name.
                if (ad.toString().indexOf("id") > 0)
                    id = Integer.parseInt(ad.a("id").toString());

                if (ad.toString().indexOf("link") > 0)
                    link = ad.a("link").toString();

                if (ad.toString().indexOf("sam_img") > 0)
                    samImgUrl = ad.a("sam_img").toString();

                if (ad.toString().indexOf("det_img") > 0)
                    damImgUrl = ad.a("det_img").toString();

                Advertisement advert = new Advertisement(activity, id, samImgUrl, damImgUrl, link);

                // One successful download is enough to set success, but an exception anywhere
                // afterwards sets it back to false, and then onPostExecute changes nothing.
                if (advert.download()) { // download it
                    activity.adverts.add(advert); // save ad
                    success = true;
                }
            }

            // end SOAP

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return null;
    }

    protected final Object doInBackground(Object... params) {
        return fetchAdverts();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so it may touch views; nothing happens when no advert was kept.
        if (success) {
            activity.adsLoaded = true;
            if (!activity.isDestroyed()) // a destroyed screen no longer shows ads
                activity.startAdvRotation();
            activity.advImage.setEnabled(true);
            activity.saveAdverts();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showDefaultAdvert();
    }

}
