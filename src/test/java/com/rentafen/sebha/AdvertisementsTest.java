/*
 * Checks how AndroidSebhaActivity fetches, saves, rotates and opens ads, against an
 * AdServiceStandIn that the JVM reaches through the http.proxyHost and http.proxyPort properties.
 * Before each test, four PNGs are written whose widths encode their index, and two ads (ids 7 and
 * 9) are handed to the service; after each test the server stops and the properties are cleared.
 * start() builds the activity with AsyncTask work held on a paused executor, runs that work at
 * once, then lets the main looper catch up. Assertions read which image a view shows through
 * shown(), the saved preferences, and the intents that clicks start.
 */
package com.rentafen.sebha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdServiceStandIn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.SlidingDrawer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ads, fetched from the ad service's stand-in (reached as the proxy of ads.example). */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementsTest {

    /**
     * JUnit deletes the folder after each test, so every test writes its own four images.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServiceStandIn service;
    /**
     * Images 0 and 1 are ad 7's small and detail images, and 2 and 3 are ad 9's. That order must
     * match the files array in fetchesSavesAndRotatesAdsOnline.
     */
    private File[] images = new File[4];
    /**
     * Static so the static start() can record the last activity it built;
     * rotatesNoAdsOnceDestroyed destroys it through this field.
     */
    private static ActivityController<AndroidSebhaActivity> controller;

    @Before
    public void serveTwoAds() throws Exception {
        for (int i = 0; i < images.length; i++) {
            images[i] = folder.newFile("image" + i + ".png");
            // Each image is i + 2 pixels wide and 1 high, so image 0 is 2 px and image 3 is 5 px.
            // shown() subtracts 2 to get the index back.
            ImageIO.write(new BufferedImage(i + 2, 1, BufferedImage.TYPE_INT_RGB), "png", images[i]);
        }
        service = new AdServiceStandIn();
        // The link holds '&' so that the XML escaping in the reply is exercised; the tests expect
        // the exact string back in the preferences and in the followed intent.
        service.add(7, "http://ads.example/seven?a=1&b=2", images[0], images[1]);
        service.add(9, "http://ads.example/nine", images[2], images[3]);
        // The app's URLs name ads.example, and plain HTTP connections go through these JVM-wide
        // proxy settings, so its requests reach this local port. They must be set before start().
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + service.port());
    }

    @After
    public void stopService() {
        service.stop();
        // System properties outlive the test, so they are cleared to keep later tests in the same
        // JVM from proxying to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * With network false, ConnectivityManager reports no active network. start(true) never
     * restores it, so tests that need both call start(false) last. runAll() runs the queued
     * background work on the test thread, and the 10 ms idle lets what it posted to the main
     * looper run before the activity is returned.
     */
    private static AndroidSebhaActivity start(boolean network) {
        if (!network)
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        controller = Robolectric.buildActivity(AndroidSebhaActivity.class).setup();
        AndroidSebhaActivity activity = controller.get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return activity;
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs every task due in that span; the
        // rotation tests step in 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** which of the served images a view shows: image i is i + 2 pixels wide */
    private static int shown(View view) {
        // For example, a 5 px wide background gives 5 - 2 = 3, which is ad 9's detail image.
        return view.getBackground().getIntrinsicWidth() - 2;
    }

    private static String followed(AndroidSebhaActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees only a later
        // click. If the click started nothing, intent is null and the assertion below throws.
        activity.bigAdvBg.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void fetchesSavesAndRotatesAdsOnline() throws Exception {
        AndroidSebhaActivity activity = start(true);
        // The request must name getAdvertisments and carry app_id 2, as the service parsed them.
        assertEquals("getAdvertisments", service.calledMethod);
        assertEquals("2", service.calledAppId);
        File dir = new File(activity.getExternalFilesDir(null), "adv");
        // Each ad is saved in its own folder, adv plus its id, with a samImg and a damImg file
        // that are byte-for-byte copies of the served PNGs.
        String[] files = { "adv7/samImg", "adv7/damImg", "adv9/samImg", "adv9/damImg" };
        for (int i = 0; i < files.length; i++)
            assertArrayEquals(Files.readAllBytes(images[i].toPath()), Files.readAllBytes(new File(dir, files[i]).toPath()));
        // The shown image goes 0, then 2 after 5000 ms, then back to 0: the two ads' small images
        // alternate and wrap around.
        assertEquals(0, shown(activity.advImage));
        idleFor(5000);
        assertEquals(2, shown(activity.advImage));
        idleFor(5000);
        assertEquals(0, shown(activity.advImage));
        SharedPreferences saved = activity.getSharedPreferences("sebha_advertisment", 0);
        // Preference keys are numbered four per ad: ad 7 uses 0 to 3 (small path, detail path,
        // link, id), so ad 9's link and id sit at 6 and 7.
        assertEquals(dir + "/adv7/samImg", saved.getString("0", ""));
        assertEquals(dir + "/adv7/damImg", saved.getString("1", ""));
        assertEquals("http://ads.example/seven?a=1&b=2", saved.getString("2", ""));
        assertEquals(7, saved.getInt("3", 0));
        assertEquals("http://ads.example/nine", saved.getString("6", ""));
        assertEquals(9, saved.getInt("7", 0));
    }

    @Test
    public void rotatesNoAdsOnceDestroyed() {
        start(true);
        controller.destroy();
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // A fresh paused executor holds this activity's fetch, so destroy() comes before runAll()
        // lets the fetch finish.
        Robolectric.buildActivity(AndroidSebhaActivity.class).setup().destroy(); // before its fetch ends
        executor.runAll();
        idleFor(5000);
        // Duration.ZERO means the main looper has nothing left scheduled: neither activity keeps a
        // rotation running after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void rotatesSavedAdsOffline() {
        start(true);
        // The offline activity gets no reply, so it must show the ads that the first, online start
        // saved, in the same order.
        AndroidSebhaActivity offline = start(false);
        assertTrue(offline.adsLoaded);
        assertEquals(0, shown(offline.advImage));
        idleFor(5000);
        assertEquals(2, shown(offline.advImage));
    }

    @Test
    public void keepsTheDefaultBannerWithoutAds() {
        // With the server stopped, the fetch through the proxy fails. Both that start and a later
        // offline one, with nothing saved, keep the default banners and the default link.
        service.stop();
        AndroidSebhaActivity failed = start(true);
        assertFalse(failed.adsLoaded);
        assertEquals(R.drawable.small_banner, AndroidSebhaActivityTest.res(failed.advImage.getBackground()));
        AndroidSebhaActivity offline = start(false);
        assertFalse(offline.adsLoaded);
        assertEquals(R.drawable.small_banner, AndroidSebhaActivityTest.res(offline.advImage.getBackground()));
        offline.advImage.performClick();
        assertEquals(R.drawable.big_banner, AndroidSebhaActivityTest.res(offline.bigAdvBg.getBackground()));
        assertEquals("market://details?id=com.example.app", followed(offline));
    }

    @Test
    public void opensTheShownAdInTheDrawer() {
        // The click must open the drawer on image 1, ad 7's detail image, matching the small image
        // 0 shown then.
        AndroidSebhaActivity activity = start(true);
        SlidingDrawer slide = activity.findViewById(R.id.slide);
        activity.advImage.performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertTrue(slide.isOpened());
        assertEquals(1, shown(activity.bigAdvBg));
        slide.animateClose();
        idleFor(1000);
        assertEquals(View.GONE, slide.getVisibility());
        // 1000 + 1000 + 3000 ms make the 5000 ms rotation step, so ad 9 is shown and the click
        // opens image 3.
        idleFor(3000);
        activity.advImage.performClick();
        assertEquals(3, shown(activity.bigAdvBg));
    }

    @Test
    public void followsTheShownAd() {
        AndroidSebhaActivity activity = start(true);
        // The followed link tracks the rotation: ad 7's link first, then ad 9's after 5000 ms.
        assertEquals("http://ads.example/seven?a=1&b=2", followed(activity));
        idleFor(5000);
        assertEquals("http://ads.example/nine", followed(activity));
    }
}
