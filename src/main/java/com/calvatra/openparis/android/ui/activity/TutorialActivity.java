/*
 * Shows a four-page tutorial in a ViewPager with previous, next, skip and close buttons, enabling
 * or showing them as the page changes. A StationLoadedEvent from the splash screen's import marks
 * the stations as loaded. Once that has arrived, skip opens the main screen directly; before then,
 * skip returns RESULT_OK so the splash screen opens it after the import. When the tutorial is
 * opened from the preferences, a close button is shown, back works and skip stays hidden.
 */
package com.calvatra.openparis.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.ui.adapter.TutorialPagerAdapter;
import com.calvatra.openparis.android.ui.event.RestartEvent;
import com.calvatra.openparis.android.ui.event.StationLoadedEvent;
import com.calvatra.openparis.android.utils.ApplicationUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.viewpagerindicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	public static final int SHOW_VIEW_PAGER_ANIMATION_DURATION = 1000;
	public static final int NUM_TUTORIAL_PAGES = 4;

	/**
	 * Bundle keys for state kept across recreation; onPageSelected only runs when the page
	 * changes, so without these the button states would reset.
	 */
	private static final String PREV_BUTTON_ENABLED_KEY = "prev_button_enabled";
	private static final String NEXT_BUTTON_ENABLED_KEY = "next_button_enabled";
	private static final String STATIONS_LOADED_KEY = "stations_loaded";

	/**
	 * Set by StationLoadedEvent and saved in the bundle, because the sticky event is removed once
	 * handled and is not delivered again after recreation.
	 */
	private boolean stationsLoaded = false;


	@ViewById
	ViewPager tutorialPager;

	@ViewById
	LinePageIndicator tutorialPagerIndicator;

	@ViewById
	LinearLayout tutorialNavigationLayout;

	@ViewById
	Button tutorialSkipButton;

	@ViewById
	Button tutorialPrevButton;

	@ViewById
	Button tutorialNextButton;

	@ViewById
	ImageButton tutorialCloseButton;

	/**
	 * Filled from the launch intent's extra; it stays false when the extra is absent, as when the
	 * splash screen starts the tutorial.
	 */
	@Extra
	boolean isLaunchedFromPreferences = false;


	@Click
	void tutorialPrevButtonClicked() {
		// onPageSelected disables previous on page 0, so this normally moves back from page 1 or
		// later.
		tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() - 1);
	}

	@Click
	void tutorialSkipButtonClicked() {
		// Skip is shown only on the last page of a first-launch tutorial. Returning RESULT_OK sets
		// tutorialFinished in the splash screen, whose import then opens the main screen.
		if (stationsLoaded)
			startMainActivity();
		else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Click
	void tutorialCloseButtonClicked() {
		// Finishes without setting a result, which the splash screen does not count as finishing
		// the tutorial.
		finish();
	}

	@Click
	void tutorialNextButtonClicked() {
		// With four pages, index 3 is the last one, where this finishes; on any other page it
		// moves forward one page.
		if (tutorialPager.getCurrentItem() == NUM_TUTORIAL_PAGES - 1) {
			finish();
    } else {
			tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1);
    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so events are still received while
		// this activity is in the background. Sticky, so a load that ended before this activity
		// was created is still seen.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATIONS_LOADED_KEY)) {
				// Runs after onCreate, by which point the layout's buttons are bound and can be
				// updated.
				stationsLoaded = savedInstanceState.getBoolean(STATIONS_LOADED_KEY);
      }


			// Restores the saved navigation buttons state
			if (savedInstanceState.containsKey(PREV_BUTTON_ENABLED_KEY)) {
				tutorialPrevButton.setEnabled(savedInstanceState.getBoolean(PREV_BUTTON_ENABLED_KEY));
			}
			if (savedInstanceState.containsKey(NEXT_BUTTON_ENABLED_KEY)) {
				tutorialNextButton.setEnabled(savedInstanceState.getBoolean(NEXT_BUTTON_ENABLED_KEY));
			}
    }
	}

	@AfterViews
	void afterViews() {
		if (isLaunchedFromPreferences) {
			tutorialCloseButton.setVisibility(View.VISIBLE);
		}

		// Sets up the view pager
		TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

		tutorialPager.setAdapter(pagerAdapter);
		tutorialPagerIndicator.setViewPager(tutorialPager);
		// The indicator takes over the pager's change listener when attached, so page changes
		// reach this activity through the indicator.
		tutorialPagerIndicator.setOnPageChangeListener(this);
	}


	/**
	 * Starts the main activity, called only when the first launch process is
	 * finished.
	 */
	private void startMainActivity() {
		MainActivity_.intent(this).start();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATIONS_LOADED_KEY, stationsLoaded);

		// Saves the state of the navigation buttons
		outState.putBoolean(PREV_BUTTON_ENABLED_KEY, tutorialPrevButton.isEnabled());
		outState.putBoolean(NEXT_BUTTON_ENABLED_KEY, tutorialNextButton.isEnabled());
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
			EasyTracker.getInstance().activityStart(this);
		}
	}

	public void onEventMainThread(StationLoadedEvent event) {
		// Removing the sticky event keeps it from being delivered again to a later registration.
		EventBus.getDefault().removeStickyEvent(event);
		stationsLoaded = true;
	}

	public void onEventMainThread(RestartEvent event) {
		String message = event.message;
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}

		// Restarts the app from its launcher intent; CLEAR_TOP clears any activities above an
		// existing instance of it in the task.
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored in a first-launch tutorial, so that tutorial can only be left through
		// its buttons.
		if (isLaunchedFromPreferences)
			super.onBackPressed();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {

		// Example: going from page 3 to page 2 falls into default, which re-enables next and hides
		// skip again. Page 0 touches only previous and skip, because when it is reached from page
		// 1, next was already enabled there.
		switch (position) {

		case 0:
			if(tutorialSkipButton.getVisibility() != View.GONE) {
				tutorialSkipButton.setVisibility(View.GONE);
      }
			tutorialPrevButton.setEnabled(false);
			break;

		case NUM_TUTORIAL_PAGES - 1:
			tutorialNextButton.setEnabled(false);

			// Skip stays hidden when the tutorial is opened from the preferences, where the close
			// button is used instead.
			if (!isLaunchedFromPreferences) {
				tutorialSkipButton.setVisibility(View.VISIBLE);
      }
			break;

		default:
			if (!tutorialPrevButton.isEnabled()) {
				tutorialPrevButton.setEnabled(true);
      }

			if (!tutorialNextButton.isEnabled()) {
				tutorialNextButton.setEnabled(true);
      }

			if(tutorialSkipButton.getVisibility() != View.GONE) {
				tutorialSkipButton.setVisibility(View.GONE);
      }
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the sticky registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

}
