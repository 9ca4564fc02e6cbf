/*
 * Drives MainActivity under Robolectric through the navigation pie menu, the my-location warning
 * with its geolocation dialog, and the quit dialog. Installed apps, location providers and
 * connectivity are faked through Robolectric shadows. Each test builds the activity itself,
 * through openMap or selectStation, after it has set those fakes, so the activity sees them from
 * its first start. navigate feeds raw touch events through the window's decor view and returns the
 * intent that was started. highlights, buttonLook and dialogShown turn what was drawn or shown
 * into values the assertions compare.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer.SlidingPanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
/** Navigation pie menu, location warning and geolocation dialog, quit. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

	private Application app;
	/**
	 * Set by openMap and null until then; the location test keeps it to pause and resume the
	 * activity so the location state is checked again.
	 */
	private ActivityController<MainActivity_> controller;
	private MainActivity main;

	@Before
	public void firstLaunch() throws Exception {
		// No activity is built here, so each test can disable providers or install apps before the
		// map first starts.
		app = TestApp.fresh();
		TestApp.locate(48.8534, 2.3688);
		TestApp.firstLaunch();
	}

	private void openMap() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity_.class).setup();
		main = controller.get();
		// Called after setup so that work the map started on opening has run before any assertion.
		TestApp.run(300);
	}

	@Test
	public void navigationMenuHighlightsAndStartsBikeStreetViewOrWalk() throws Exception {
		// One fake activity views all three schemes, so every sector of the menu finds a target.
		install("google.navigation", "google.streetview", "geo");
		Station station = selectStation();
		String at = station.getLat() + "," + station.getLng();
		// Sector 0 asks for mode c and sector 2 for mode w. For sector 1 only the start of the
		// street view URI, up to the "&", is compared.
		assertEquals("google.navigation:ll=" + at + "&mode=c", navigate(0).getDataString());
		assertTrue(navigate(1).getDataString().startsWith("google.streetview:cbll=" + at + "&"));
		assertEquals("google.navigation:ll=" + at + "&mode=w", navigate(2).getDataString());
	}

	@Test
	public void navigationFallsBackToAMapOrWarnsWithoutAnApp() throws Exception {
		Station station = selectStation();
		// No app is installed yet, so no sector starts anything and each one shows the
		// noNavigation toast instead.
		assertNull(navigate(0));
		assertEquals(app.getString(R.string.noNavigation), ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next assertion cannot pass on the previous one.
		ShadowToast.reset();
		assertNull(navigate(1));
		assertEquals(app.getString(R.string.noNavigation), ShadowToast.getTextOfLatestToast());
		install("geo");
		// Once only a geo viewer exists, the street view sector falls back to a geo URI at zoom
		// 23.
		assertEquals("geo:" + station.getLat() + "," + station.getLng() + "?z=23", navigate(1).getDataString());
	}

	@Test
	public void locationWarningAndGeolocationDialog() throws Exception {
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS and network both off, the first map open already fails to locate.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openMap();
		// The first failure ever opens the dialog by itself; with no location settings screen, its button opens the
		// settings. Afterwards only the button opens it.
		assertEquals(R.drawable.my_location_warning_button, buttonLook());
		press(geolocationDialog(R.string.noGeolocationGpsMessage), AlertDialog.BUTTON_POSITIVE);
		// ACTION_SETTINGS and not the location source screen, because nothing handles that action
		// yet.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		controller.pause().resume();
		TestApp.run(100);
		// Pausing and resuming checks the location again, but the dialog must not open by itself a
		// second time.
		assertFalse(dialogShown());
		// Once an activity handles the location source action, the same button goes to it instead.
		install(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		main.myLocationButton.performClick();
		press(geolocationDialog(R.string.noGeolocationGpsMessage), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		controller.pause().resume();
		// After GPS is back, the pause and resume restore the normal button colour.
		assertEquals(R.drawable.my_location_button, buttonLook());

		// Location by the network only, and the network goes: the button opens the wireless settings.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile report DISCONNECTED, so a network-only provider has no connection.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// The broadcast is what tells the activity that connectivity changed. Without it, the
		// button would keep its old look.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.run(100);
		assertEquals(R.drawable.my_location_warning_button, buttonLook());
		assertFalse(dialogShown());
		main.myLocationButton.performClick();
		press(geolocationDialog(R.string.noGeolocationWirelessMessage), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		openMap();
		back();
		press(quitDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		back();
		press(quitDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	private void back() throws InterruptedException {
		// Both halves of the key press are sent, as the framework does, and then the quit dialog
		// has time to show.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.run(100);
	}

	private static void press(AlertDialog dialog, int button) throws InterruptedException {
		// Asserting that the dialog closed makes a button that leaves it open fail here rather
		// than later.
		dialog.getButton(button).performClick();
		TestApp.run(100);
		assertFalse(dialog.isShowing());
	}

	private AlertDialog quitDialog() {
		// Fails with a NullPointerException if no fragment has the tag "quitDialog".
		AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("quitDialog")).getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** An app that views the given URI schemes, or handles the given action. */
	private void install(String... schemesOrAction) {
		// The class name ends with the first argument, so each install of a different first string
		// adds a separate activity. For example, install("geo") adds other.app.Screengeo.
		ComponentName component = new ComponentName("other.app", "other.app.Screen" + schemesOrAction[0]);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		// A first argument starting with "android." is taken as the action to handle; otherwise
		// the activity handles ACTION_VIEW.
		IntentFilter filter = new IntentFilter(schemesOrAction[0].startsWith("android.") ? schemesOrAction[0] : Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemesOrAction) {
			// Every other string becomes a data scheme. For example, install("google.navigation",
			// "geo") gives one ACTION_VIEW filter with two schemes.
			if (!scheme.startsWith("android.")) {
				filter.addDataScheme(scheme);
			}
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** Opens the map and taps the marker of a bike station, whose panel opens. */
	private Station selectStation() throws Exception {
		openMap();
		// The map is ready once it has told the distance to the nearest station.
		until(() -> ShadowToast.getLatestToast() != null);
		// Station 4008 is tapped and its panel is expected at SMALL. navigate later raises the
		// panel to INTERMEDIATE.
		MapJobsTest.select(main, "4008", SlidingPanelState.SMALL);
		TestApp.run(500);
		assertEquals("4008", main.mapFragment.getCurrentlyDisplayedStation().getId());
		return main.mapFragment.getCurrentlyDisplayedStation();
	}

	/**
	 * With the panel at INTERMEDIATE, a finger presses the navigation button on the screen, drags to the sector (0
	 * bike, 1 street view, 2 walk) which turns magenta, and lifts there. Returns the intent started, if any.
	 */
	private Intent navigate(int sector) throws Exception {
		// Only drags the panel when it is not yet INTERMEDIATE, so later calls in the same test
		// reuse the raised panel.
		if (main.slidingPanelContainer.getState() != SlidingPanelState.INTERMEDIATE) {
			MapPanelJobsTest.drag(main, R.id.panelHeader, 0.5f, 0.05f, 0);
			until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.INTERMEDIATE);
		}
		View button = main.navigationButton;
		View pie = main.pieMenu;
		View window = main.getWindow().getDecorView();
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// All three events share this down time, so the view sees them as one gesture.
		long down = SystemClock.uptimeMillis();
		// The press lands at the centre of the navigation button.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2f,
				at[1] + button.getHeight() / 2f, 0));
		assertEquals(View.VISIBLE, pie.getVisibility());
		// The whole menu shows above the panel.
		pie.getLocationInWindow(at);
		int[] panel = new int[2];
		main.findViewById(R.id.panel).getLocationInWindow(panel);
		// The menu's top must be inside the window and its bottom no lower than the panel's top.
		assertTrue(at[1] >= 0 && at[1] + pie.getHeight() <= panel[1]);
		// Sector 0 is at 150°, sector 1 at 90° and sector 2 at 30°, measured from the bottom
		// centre of the menu.
		double angle = Math.toRadians(150 - 60 * sector);
		float r = pie.getHeight() * 0.6f;
		float x = at[0] + pie.getWidth() / 2f + (float) (r * Math.cos(angle));
		// y is subtracted because screen y grows downward. For a 200 px high menu, r is 120, so
		// sector 0 lands about 104 px left of centre and 60 px above the bottom.
		float y = at[1] + pie.getHeight() - (float) (r * Math.sin(angle));
		assertEquals(0, highlights(pie));
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		// Exactly one sector is magenta once the finger rests in it.
		assertEquals(1, highlights(pie));
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
		TestApp.run(100);
		assertEquals(View.INVISIBLE, pie.getVisibility());
		// Null when the lift started nothing, which is what the fallback test asserts.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Magenta shapes the view draws. */
	private int highlights(View view) {
		// A new canvas on each call, so its paint history holds only this draw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		int count = 0;
		// Counts every path drawn in magenta. More than one magenta path, even for a single
		// sector, would change the count.
		for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
			count += shadow.getDrawnPathPaint(i).getColor() == app.getColor(R.color.magenta) ? 1 : 0;
		}
		return count;
	}

	private int buttonLook() {
		// Expects a ColorDrawable background; any other drawable throws ClassCastException.
		int color = ((ColorDrawable) main.myLocationButton.getBackground()).getColor();
		// Maps the colour back to one of the two drawable ids. An unknown colour is returned as
		// is, so a failing assertEquals shows it.
		return color == ((ColorDrawable) app.getDrawable(R.drawable.my_location_button)).getColor() ? R.drawable.my_location_button
				: color == ((ColorDrawable) app.getDrawable(R.drawable.my_location_warning_button)).getColor()
						? R.drawable.my_location_warning_button : color;
	}

	private boolean dialogShown() {
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("geolocationDialog");
		// False, and not an exception, when the fragment was never added, has no dialog, or the
		// dialog was dismissed.
		return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
	}

	private AlertDialog geolocationDialog(int message) throws InterruptedException {
		// Lets the dialog fragment show before it is looked up.
		TestApp.run(100);
		assertTrue(dialogShown());
		AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("geolocationDialog")).getDialog();
		// The message tells the two causes apart: GPS off, or no wireless connection.
		assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}
}
