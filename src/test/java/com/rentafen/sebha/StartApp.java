/*
 * Launches the app under Robolectric the way a launcher would, to look at rather than to check. An
 * AdServiceStandIn, reached through the proxy properties, serves two ads built from the app's own
 * drawables. AsyncTask work is held on a paused executor, run once after setup, and given 10 ms on
 * the main looper. The view tree is then printed, followed by the ad count and counter text.
 */
package com.rentafen.sebha;

import static org.robolectric.Shadows.shadowOf;

import adservice.AdServiceStandIn;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

/**
 * Starts the app in its host, Robolectric, as the launcher does, with the ad service's stand-in serving two ads made
 * of the app's placeholder art, and prints the main screen. Not a test: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdServiceStandIn service = new AdServiceStandIn();
        // The path is relative to the working directory, so it resolves when run from the project
        // root as Maven runs it.
        File art = new File("src/main/res/drawable");
        service.add(1, "http://ads.example/one", new File(art, "img_99.png"), new File(art, "big_banner.png"));
        service.add(2, "http://ads.example/two", new File(art, "img_1000.png"), new File(art, "sharshoba_new.png"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + service.port());
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rentafen.sebha");
        AndroidSebhaActivity activity = Robolectric.buildActivity(AndroidSebhaActivity.class, launch).setup().get();
        // Runs the ad fetch before the dump, so the printed screen and ad count reflect the served
        // ads.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowView.dump(activity.getWindow().getDecorView());
        System.out.println("ads loaded: " + activity.adverts.size() + ", counter: " + activity.counter.getText());
        service.stop();
    }
}
