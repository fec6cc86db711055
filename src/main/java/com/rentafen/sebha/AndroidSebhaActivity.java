/*
 * Runs the counting screen and its advert banner. Dragging the bead button and releasing it raises
 * counter2; onTouch then schedules delayed runnables that animate the beads, update the text,
 * vibrate and wrap the count at maxNumber. The menu buttons toggle a dark overlay, vibration, the
 * 33/99/1000 limit and a reset. Adverts come from the fetch task when a network is up, or are
 * rebuilt from preferences written by saveAdverts, then rotated by AdvRotationRunnable; the
 * listeners read adverts, currentAdIndex and adsLoaded directly.
 */
package com.rentafen.sebha;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Vector;

public class AndroidSebhaActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * 0 while a press that began at or above the bead's bottom is in progress, 1 once its release
	 * has been handled, so one press raises the count at most once.
	 */
	int touchState;
	SharedPreferences advPrefs;
	SharedPreferences.Editor editor;
	ImageView advImage, bigAdvBg, topKharaza, hiddenKharaza, lightImg, bottomImage;
	Button vibrationButton, lightButton, maxNumberButton, facebookButton, showMenuButton, resetButton, dragKharaza;
	RelativeLayout darkImage;
	TextView counter;
	LinearLayout buttonsLayout;
	SlidingDrawer slidingDrawer;

	/**
	 * adsLoaded decides whether the banner and drawer show downloaded images or the built-in ones.
	 */
	boolean menuShown = false, lightOn = false, adsLoaded;
	/**
	 * counter2 becomes -1 after a wrap, so the next release brings it to 0.
	 */
	int maxNumber = 33, counter2 = 0; // 33, 99, 1000
	/**
	 * null means vibration is off; onCreate turns it on by default.
	 */
	Vibrator vibrator = null;

	Vector adverts = new Vector(); // contains all available adverts
	int currentAdIndex = 0; // index of currently shown ad (for rotating ones)
	final Handler advHandler = new Handler();
	Runnable advRotation; // the running ad rotation, removed when destroyed

	/**
	 * Removing the previous runnable first keeps a single rotation chain; the new one captures the
	 * current number of adverts and first runs after 10 ms.
	 */
	void startAdvRotation() {
		advHandler.removeCallbacks(advRotation);
		advRotation = new AdvRotationRunnable(this, adverts.size(), advHandler);
		advHandler.postDelayed(advRotation, 10);
	}

	/**
	 * Without this the rotation would keep reposting itself and touching the destroyed screen's
	 * views.
	 */
	protected void onDestroy() {
		advHandler.removeCallbacks(advRotation);
		super.onDestroy();
	}

	/**
	 * Stores four keys per advert, keyed by position: ad 1 uses "4" small path, "5" large path,
	 * "6" link, "7" id. onCreate reads them back with the same stride of 4.
	 */
	void saveAdverts() {
		for (int i = 0; i < adverts.size(); i++) {

			editor.putString("" + (i * 4), ((Advertisement) adverts.elementAt(i)).getSamImgPath());
			editor.putString("" + (i * 4 + 1), ((Advertisement) adverts.elementAt(i)).getDamImgPath());
			editor.putString("" + (i * 4 + 2), ((Advertisement) adverts.elementAt(i)).getLink());
			editor.putInt("" + (i * 4 + 3), ((Advertisement) adverts.elementAt(i)).getId());

			editor.commit(); // save adverts details programmatically
		}
	}

	void showDefaultAdvert() {
		adsLoaded = false;
		advImage.setBackgroundResource(R.drawable.small_banner);
	}

	/**
	 * Handles every menu button by view id; the reset case is also invoked directly from the limit
	 * case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_btn:

			if (lightOn) {
				darkImage.setVisibility(View.GONE);
				lightButton.setBackgroundResource(R.drawable.sun_ppurple);
				lightOn = false;
			} else {
				darkImage.setVisibility(View.VISIBLE);
				lightButton.setBackgroundResource(R.drawable.btn_light);
				lightOn = true;
			}
			break;

		case R.id.vibration_btn:

			// Clicking when vibration is on drops the service reference, which the counter
			// runnables treat as off.
			if (vibrator == null) {
				vibrationButton.setBackgroundResource(R.drawable.car_purple);
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			} else {
				vibrationButton.setBackgroundResource(R.drawable.btn_vibration);
				vibrator = null;
			}
			break;

		case R.id.max_number_btn:

			// The limit cycles 33, 99, 1000, 33. Dropping back to 33 while counter2 is above it,
			// say at 50, resets the count through the reset case, because resetButton's id is
			// reset_counter_btn.
			if (maxNumber == 33) {
				maxNumberButton.setBackgroundResource(R.drawable.img_99);
				maxNumber = 99;
			} else if (maxNumber == 99) {
				maxNumberButton.setBackgroundResource(R.drawable.img_1000);
				maxNumber = 1000;
			} else if (maxNumber == 1000) {
				maxNumberButton.setBackgroundResource(R.drawable.img_33);
				maxNumber = 33;
				if (counter2 > maxNumber) {
					onClick(resetButton);
				}
			}
			break;

		case R.id.facebook_btn:

			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/ExamplePage/100000000000000"));
			startActivity(facebookIntent);
			break;

		case R.id.reset_counter_btn:

			counter2 = 0;
			counter.setText("0");
			bottomImage.setImageResource(R.drawable.down2);
			topKharaza.setImageResource(R.drawable.kharza_new);
			dragKharaza.setBackgroundResource(R.drawable.kharza_new);
			resetButton.setBackgroundResource(R.drawable.img_00_brown);
			break;

		case R.id.show_menu_btn:

			if (menuShown) {
				buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_menu_anim));
				menuShown = false;
				buttonsLayout.setVisibility(View.INVISIBLE);
			} else {
				buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_menu_anim));
				menuShown = true;
				buttonsLayout.setVisibility(View.VISIBLE);
			}
			// About 100 ms after either menu toggle, the light image plays its animation.
			new Handler().postDelayed(new MenuLightRunnable(this), 100);
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The file holds only the advert keys, and the offline branch counts all entries to find
		// how many adverts were saved.
		advPrefs = getSharedPreferences("sebha_advertisment", MODE_PRIVATE); // get previously saved details for ads (in case network is unavailable)
		editor = advPrefs.edit(); // for saving ads!

		// advImage has to be found before the fetch task starts, because execute runs onPreExecute
		// at once on this thread and that sets the banner.
		advImage = (ImageView) findViewById(R.id.adv_simg);
		bigAdvBg = (ImageView) findViewById(R.id.big_adv_bg);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Only a present, available and connected active network counts; otherwise the saved
		// adverts are used.
		boolean connected = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo()
				.isConnected());

		if (connected) {

			// network is available; start fetch task
			new AdvertisementsFetchTask(this).execute();

		} else {

			// no network; check existing saved details
			int size = advPrefs.getAll().size();
			if (size == 0) {
				showDefaultAdvert(); // no saved details
			} else {
				// Eight saved entries give i = 0 and 4, so two adverts are rebuilt from their
				// stored local paths without downloading.
				for (int i = 0; i < size; i += 4) {

					String samImagePath = advPrefs.getString(i + "", ""), damImagePath = advPrefs.getString((i + 1) + "", ""), link = advPrefs.getString((i + 2) + "", "");
					int id = advPrefs.getInt((i + 3) + "", 0);
					adverts.addElement(new Advertisement(this, id, samImagePath, damImagePath, link));
				}

				// The first rotation step runs 10 ms later, after onCreate has finished.
				startAdvRotation(); // start ad rotation
				adsLoaded = true;
			}

		}

		slidingDrawer = (SlidingDrawer) this.findViewById(R.id.slide);

		bigAdvBg.setOnClickListener(new AdvertClickListener(this));
		advImage.setOnClickListener(new BannerClickListener(this));
		slidingDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		resetButton = (Button) findViewById(R.id.reset_counter_btn);
		resetButton.setOnClickListener(this);
		vibrationButton = (Button) findViewById(R.id.vibration_btn);
		vibrationButton.setOnClickListener(this);
		lightButton = (Button) findViewById(R.id.light_btn);
		lightButton.setOnClickListener(this);
		facebookButton = (Button) findViewById(R.id.facebook_btn);
		facebookButton.setOnClickListener(this);
		maxNumberButton = (Button) findViewById(R.id.max_number_btn);
		maxNumberButton.setOnClickListener(this);
		showMenuButton = (Button) findViewById(R.id.show_menu_btn);
		showMenuButton.setOnClickListener(this);
		topKharaza = (ImageView) findViewById(R.id.top_kharaza);
		hiddenKharaza = (ImageView) findViewById(R.id.hidden_kharaza);
		lightImg = (ImageView) findViewById(R.id.light_img);
		dragKharaza = (Button) findViewById(R.id.drag_kharaza);
		dragKharaza.setDrawingCacheEnabled(true);
		dragKharaza.setOnTouchListener(this);
		bottomImage = (ImageView) findViewById(R.id.bottom_image);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
		darkImage = (RelativeLayout) findViewById(R.id.dark_image);
		counter = (TextView) findViewById(R.id.counter);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	}

	/**
	 * Three phases: a press at or above the bead's bottom arms touchState; moves while armed drag
	 * the bead vertically within a band; the release raises the count once and schedules the
	 * animation steps. Returning false leaves the view's own touch handling running.
	 */
	public boolean onTouch(View viewCausingTouch, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getRawY() <= dragKharaza.getBottom()) {
			touchState = 0;
			// The red reset image appears only while the count is below the limit.
			if (counter2 < maxNumber) {
				resetButton.setBackgroundResource(R.drawable.img_00_red);
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (touchState == 0) {
				touchState = 1;
				// The count rises only when this horizontal check passes; the press is consumed
				// either way.
				if (event.getRawX() >= counter.getBaseline()) {
					try {
						counter2++;
						// 0 is reached only after a wrap left counter2 at -1. Counts 1 and 2 get
						// their own images, then odd and even alternate: 3 shows down11, 4 shows
						// down1.
						if (counter2 == 0) {
							bottomImage.setImageResource(R.drawable.down2);
						} else if (counter2 == 1) {
							bottomImage.setImageResource(R.drawable.down3);
						} else if (counter2 == 2) {
							bottomImage.setImageResource(R.drawable.down4);
						} else if (counter2 % 2 == 0) {
							bottomImage.setImageResource(R.drawable.down1);
						} else if (counter2 % 2 == 1) {
							bottomImage.setImageResource(R.drawable.down11);
						}

						bottomImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_iamage_anim));
						dragKharaza.setVisibility(View.INVISIBLE);
						topKharaza.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_kharaza_anim));

						// The delays order the animation: at 10 ms the hidden bead appears, at 210
						// ms it hides again, the drag bead returns and the counter text updates,
						// and at 250 ms the top bead image is chosen.
						Handler handler = new Handler();
						handler.postDelayed(new KharazaShowRunnable(this), 10);
						handler.postDelayed(new KharazaHideRunnable(this), 210);
						handler.postDelayed(new CounterUpdateRunnable(this), 210);
						handler.postDelayed(new TopImageRunnable(this), 250);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchState == 0) {
				// Limits dragging to a band between 50 px above the hidden bead's bottom and 15 px
				// above the bottom image; the button is laid out centred on the finger's raw y.
				if (event.getRawY() > (hiddenKharaza.getBottom() - 50) && event.getRawY() < (bottomImage.getTop() - 15)) {
					dragKharaza.layout(dragKharaza.getLeft(), (int) event.getRawY() - dragKharaza.getHeight() / 2, dragKharaza.getRight(), (int) event.getRawY() + dragKharaza.getHeight() / 2);
					dragKharaza.invalidate();

				}
			}
		}

		return false;
	}
}
