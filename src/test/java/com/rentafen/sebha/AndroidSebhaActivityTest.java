/*
 * Exercises the main screen of AndroidSebhaActivity with no network, launched with the package's
 * launch intent. Tests pull the drag_kharaza bead through real touch events, click buttons, and
 * then read back the resource id each drawable was created from, the counter text and the vibrator
 * shadow's last duration. touchAndDrag() and letGo() together make one pull, and count() repeats a
 * pull with a 300 ms fall so each one completes. res() is package-visible because
 * AdvertisementsTest reads its banners the same way.
 */
package com.rentafen.sebha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

/** The main screen: counter, settings, menu and links, through the activity as Android starts it (no network: the ads have their own tests). */
@RunWith(RobolectricTestRunner.class)
public class AndroidSebhaActivityTest {

    /**
     * Rebuilt before every test, so counter, limit and toggles start from the launch state.
     */
    private AndroidSebhaActivity activity;

    @Before
    public void openApp() {
        ShadowView.setUseRealViewAnimations(true); // the code's delays, not Robolectric's animation runner, set the time
        // Set before the activity is built, so it sees no active network from its first lifecycle
        // call.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rentafen.sebha");
        activity = Robolectric.buildActivity(AndroidSebhaActivity.class, launch).setup().get();
    }

    static int res(Drawable drawable) {
        // Gives the resource id a drawable was loaded from, so tests compare R.drawable constants
        // rather than drawable objects.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int background(int id) {
        return res(activity.findViewById(id).getBackground());
    }

    private int image(int id) {
        // Reads the ImageView's own drawable rather than its background; a view that is not an
        // ImageView throws ClassCastException here.
        return res(((ImageView) activity.findViewById(id)).getDrawable());
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.counter)).getText().toString();
    }

    private long vibrated() {
        // The length in ms of the latest vibrate call, so 75 after a bead and 500 after a round
        // end tell the two apart, and 0 means no vibration.
        return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** touches the bead and drags it half way down to the bottom image */
    private void touchAndDrag() {
        View bead = activity.findViewById(R.id.drag_kharaza);
        // For example, a hiddenKharaza bottom of 100 and a bottomImage top of 300 give y = 200.
        // countsABeadAfterItsFall expects the bead's centre to land exactly there.
        int y = (activity.hiddenKharaza.getBottom() + activity.bottomImage.getTop()) / 2;
        long t = SystemClock.uptimeMillis();
        // The down event is 10 px above the bead's bottom edge at x 160, then a move takes it to
        // y.
        bead.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, bead.getBottom() - 10, 0));
        bead.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, y, 0));
    }

    /** lets go of the bead and waits fallMillis */
    private void letGo(long fallMillis) {
        long t = SystemClock.uptimeMillis();
        activity.findViewById(R.id.drag_kharaza).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 300, 0));
        // The release alone counts nothing; the fall's posted steps run only while the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fallMillis));
    }

    private void count(int beads) {
        for (int i = 0; i < beads; i++) {
            touchAndDrag();
            // 300 ms covers the fall: the counter still reads 0 at 200 ms and reads 1 at 220 ms.
            letGo(300);
        }
    }

    @Test
    public void opensMainScreen() {
        assertEquals("0", counter());
        assertEquals(R.drawable.kharza_new, background(R.id.drag_kharaza));
        assertEquals(R.drawable.kharza_new, image(R.id.top_kharaza));
        assertEquals(R.drawable.down2, image(R.id.bottom_image));
        assertEquals(R.drawable.img_00_brown, background(R.id.reset_counter_btn));
        assertEquals(R.drawable.small_banner, background(R.id.adv_simg));
        assertEquals(R.drawable.car_purple, background(R.id.vibration_btn));
        assertEquals(R.drawable.sun_ppurple, background(R.id.light_btn));
        assertEquals(R.drawable.img_33, background(R.id.max_number_btn));
        assertNotNull(activity.vibrator);
        // The default limit is 33, matching the img_33 button above.
        assertEquals(33, activity.maxNumber);
    }

    @Test
    public void countsABeadAfterItsFall() {
        View bead = activity.findViewById(R.id.drag_kharaza);
        touchAndDrag();
        assertEquals((activity.hiddenKharaza.getBottom() + activity.bottomImage.getTop()) / 2, bead.getTop() + bead.getHeight() / 2);
        letGo(200);
        // At 200 ms the bead is hidden, the reset button is red and the bottom image is down3, but
        // the count lands 20 ms later with a 75 ms vibration.
        assertEquals(View.INVISIBLE, bead.getVisibility());
        assertEquals(R.drawable.img_00_red, background(R.id.reset_counter_btn));
        assertEquals(R.drawable.down3, image(R.id.bottom_image));
        assertEquals("0", counter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("1", counter());
        assertEquals(75, vibrated());
        // Bottom images for pulls 2 to 5; down11 appears twice, so the sequence is not a plain
        // progression.
        int[] bottoms = { R.drawable.down4, R.drawable.down11, R.drawable.down1, R.drawable.down11 };
        for (int bottom : bottoms) {
            count(1);
            assertEquals(bottom, image(R.id.bottom_image));
        }
        assertEquals("5", counter());
    }

    @Test
    public void endsARoundAtTheLimit() {
        // At 32 of 33 the top image already shows sharshoba_new, announcing the last bead.
        count(32);
        assertEquals("32", counter());
        assertEquals(R.drawable.sharshoba_new, image(R.id.top_kharaza));
        // The 33rd pull wraps the counter to 0 with a 500 ms vibration.
        count(1);
        assertEquals("0", counter());
        assertEquals(500, vibrated());
        assertEquals(R.drawable.sharshoba_new, background(R.id.drag_kharaza));
        assertEquals(R.drawable.img_00_brown, background(R.id.reset_counter_btn));
        // Two more pulls read only 1, so the first pull after a round end adds nothing. The top
        // image then returns to kharza_new.
        count(2);
        assertEquals("1", counter());
        assertEquals(R.drawable.kharza_new, image(R.id.top_kharaza));
    }

    @Test
    public void resetsTheCounter() {
        count(32);
        // Reset restores every image the pulls changed, and counting resumes from 0.
        click(R.id.reset_counter_btn);
        assertEquals("0", counter());
        assertEquals(R.drawable.kharza_new, background(R.id.drag_kharaza));
        assertEquals(R.drawable.kharza_new, image(R.id.top_kharaza));
        assertEquals(R.drawable.down2, image(R.id.bottom_image));
        assertEquals(R.drawable.img_00_brown, background(R.id.reset_counter_btn));
        count(1);
        assertEquals("1", counter());
    }

    @Test
    public void cyclesTheLimitAndResetsAboveThirtyThree() {
        // The limit button cycles 33, 99, 1000 and back to 33. Its image follows each click.
        click(R.id.max_number_btn);
        assertEquals(R.drawable.img_99, background(R.id.max_number_btn));
        // 34 pulls exceed 33, so returning to 33 resets the counter. The switch to 1000 keeps it
        // at 34.
        count(34);
        assertEquals("34", counter());
        click(R.id.max_number_btn);
        assertEquals(R.drawable.img_1000, background(R.id.max_number_btn));
        assertEquals("34", counter());
        click(R.id.max_number_btn);
        assertEquals(R.drawable.img_33, background(R.id.max_number_btn));
        assertEquals("0", counter());
        assertEquals(33, activity.maxNumber);
    }

    @Test
    public void turnsVibrationOffAndOn() {
        // While vibration is off a pull still counts but vibrated() stays 0. Turning it back on
        // gives 75 again.
        click(R.id.vibration_btn);
        assertEquals(R.drawable.btn_vibration, background(R.id.vibration_btn));
        count(1);
        assertEquals("1", counter());
        assertEquals(0, vibrated());
        click(R.id.vibration_btn);
        assertEquals(R.drawable.car_purple, background(R.id.vibration_btn));
        count(1);
        assertEquals(75, vibrated());
    }

    @Test
    public void turnsLightOffAndOn() {
        View dark = activity.findViewById(R.id.dark_image);
        // Turning the light off shows dark_image over the screen; turning it on hides it with
        // GONE, not INVISIBLE.
        click(R.id.light_btn);
        assertEquals(View.VISIBLE, dark.getVisibility());
        assertEquals(R.drawable.btn_light, background(R.id.light_btn));
        click(R.id.light_btn);
        assertEquals(View.GONE, dark.getVisibility());
        assertEquals(R.drawable.sun_ppurple, background(R.id.light_btn));
    }

    @Test
    public void showsAndHidesTheMenu() {
        View menu = activity.findViewById(R.id.buttons_layout), light = activity.findViewById(R.id.light_img);
        click(R.id.show_menu_btn);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu animates at once, but light_img gets its animation only after the 100 ms idle.
        Animation show = menu.getAnimation();
        assertNotNull(show);
        assertNull(light.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(light.getAnimation());
        click(R.id.show_menu_btn);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Hiding uses a different Animation object from showing, and leaves the menu INVISIBLE.
        assertNotSame(show, menu.getAnimation());
    }

    @Test
    public void opensTheMakersPage() {
        click(R.id.facebook_btn);
        // The makers' button must start an ACTION_VIEW intent for exactly this page address.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.facebook.com/pages/ExamplePage/100000000000000", intent.getDataString());
    }
}

