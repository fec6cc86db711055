/*
 * Holds one advert's id, link and two image locations. download() copies both images from the
 * server into <external files dir>/adv/adv<id>/samImg and damImg, then overwrites the two location
 * fields with those local paths, because the getters' results are passed straight to
 * Drawable.createFromPath. Adverts rebuilt from saved preferences already hold local paths and are
 * not downloaded again.
 */
package com.rentafen.sebha;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * This class represents a simple advert and fetches its images from the server.
 * 
 */
final class Advertisement {

    private final String appDir, imageUrlPrefix;
    private String samImgUrl, damImgUrl;
    private int id;
    String link;
    final AndroidSebhaActivity activity;

    Advertisement(AndroidSebhaActivity activity, int id, String samImgUrl, String damImgUrl, String link) {

        this.activity = activity;

        // Resolved once in the constructor, so the activity's external files directory must be
        // available when an advert is created.
        appDir = activity.getExternalFilesDir(null).getAbsolutePath();
        imageUrlPrefix = "http://ads.example/SebhaAdvertizments/getImageForAdvertisment?img_link=";

        this.id = id; // ad id
        this.samImgUrl = samImgUrl; // small advert url
        this.damImgUrl = damImgUrl; // large advert url
        this.link = link; // link associated with it
    }

    final int getId() {
        return id;
    }

    final String getSamImgPath() {
        return samImgUrl;
    }

    final String getDamImgPath() {
        return damImgUrl;
    }

    final String getLink() {
        return link;
    }

    /**
     * Downloads both small and large ad images into the application specific directory.
     * 
     * @return true if successful, false otherwise
     */
    final boolean download() {
        boolean result = false;

        try {

            // create storage directory
            File file = new File(appDir + "/adv/adv" + id);

            // FileOutputStream cannot create missing parent directories, so the per-ad folder is
            // made first; for id 7 that is <appDir>/adv/adv7.
            if (!file.exists())
                file.mkdirs();

            // open output streams for writing ads in app. specific directory
            FileOutputStream samOutput = new FileOutputStream(file.getAbsolutePath() + "/samImg");
            FileOutputStream damOutput = new FileOutputStream(file.getAbsolutePath() + "/damImg");

            // ads URLs
            URL samImgUrl = new URL(imageUrlPrefix + this.samImgUrl);
            URL damImgUrl = new URL(imageUrlPrefix + this.damImgUrl);

            // If either connect call throws, the catch below returns false before any image bytes
            // are copied.
            samImgUrl.openConnection().connect();
            damImgUrl.openConnection().connect();

            // read small ad image
            InputStream input = new BufferedInputStream(samImgUrl.openStream());
            byte data[] = new byte[1024];

            // read may fill fewer than 1024 bytes, so only count bytes are written; -1 marks the
            // end of the stream.
            while (true) {
                int count = input.read(data);
                if (count == -1)
                    break;
                samOutput.write(data, 0, count); // write it to the app's files directory
            }

            samOutput.flush();
            samOutput.close();
            input.close(); // done with small image

            // read larger image
            input = new BufferedInputStream(damImgUrl.openStream());
            data = new byte[1024];

            while (true) {
                int count = input.read(data);
                if (count == -1)
                    break;
                damOutput.write(data, 0, count); // write it to the app's files directory
            }

            // close the IO streams
            damOutput.flush();
            damOutput.close();
            input.close();

            // update paths
            this.damImgUrl = appDir + "/adv/adv" + id + "/damImg";
            this.samImgUrl = appDir + "/adv/adv" + id + "/samImg";

            result = true; // task successfully executed

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
