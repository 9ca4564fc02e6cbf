/*
 * Tests the station panel of MainActivity through MapJobsTest's helpers. They open it by tapping
 * markers of each kind and check its bike, car-share and line contents, the schedule tables and
 * dialogs, and the last-update text. They slide it between states with taps and drags, page
 * through or choose among stations that share a spot, and close it by tapping the map. Touches are
 * sent as raw MotionEvents to the decor view, so the activity's own gesture handling decides the
 * outcome. Dialogs are found by fragment tag once the activity has added them. A test that fixes
 * the Joda clock relies on the @After method to release it.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.ui.activity.MapJobsTest.BASTILLE;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.bikes;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.ctx;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.field;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.icon;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.map;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.marker;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.open;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.select;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.storeOld;
import static com.calvatra.openparis.android.ui.activity.MapJobsTest.tap;
import static com.calvatra.openparis.android.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.persistence.dao.database.BikeStationDAO_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer.SlidingPanelState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.Polyline;

/**
 * The station panel: selecting markers, schedules, sliding, stations sharing one spot, deselecting.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPanelJobsTest {

	/**
	 * One test fixes Joda's clock; resetting it after every test keeps that fixed time out of the
	 * next one.
	 */
	@After
	public void realClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Every view passed here is expected to be a TextView; anything else throws
	 * ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return text(main.findViewById(id));
	}

	/**
	 * The resource id comes from the shadow of the view's background drawable, so the panel's
	 * section images can be compared with R.drawable ids.
	 */
	private static int background(MainActivity main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The texts of a row of the next-departures table. */
	private static List<String> row(MainActivity main, int id) {
		// Each child of the row is read as text, the header cell first, then one cell per time
		// slot.
		ViewGroup row = main.findViewById(id);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			texts.add(text(row.getChildAt(i)));
		}
		return texts;
	}

	/** The dialog of the fragment with that tag, once the activity has added it. */
	static Dialog dialog(MainActivity main, String tag) throws Exception {
		// The fragment is not there right after the click, so the lookup polls until the activity
		// has added it, and only then reads its dialog.
		until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** A finger put on the view near (fx, fy) of its size, moved by dy in four steps, then lifted. */
	static void drag(MainActivity main, int id, float fx, float fy, int dy) throws Exception {
		// The touch point comes from the view's window position plus fractions of its size; fx 0.5
		// and fy 0.05 on a 1000 by 200 view at (0, 800) give (500, 810). Sending to the decor view
		// lets every parent intercept, as it would for a real finger.
		View view = main.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * fx;
		float y = at[1] + view.getHeight() * fy;
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dy 0 no move is sent, so the gesture is a tap; otherwise four moves, 20 ms apart,
		// each add a quarter of dy, and the up lands at the full offset.
		for (int i = 1; i <= 4 && dy != 0; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	@Test
	public void tappingMarkersOpensThePanelOfEachKindOfStation() throws Exception {
		// The Joda clock is fixed at 6:30, so the table's first slot is 6h-7h.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 8, 6, 30).getMillis());
		MainActivity main = open(BASTILLE, null);
		// The station is made stale after opening, so the refresh that selecting it starts brings
		// its count down to one.
		storeOld("4017", 10);

		select(main, "4017", SlidingPanelState.SMALL);
		assertEquals("PLACE DE LA BASTILLE", text(main.panelStationName));
		assertEquals("1 BOULEVARD HENRI IV - 75004 PARIS", text(main, R.id.panelStationAddress));
		assertEquals("1 bike", text(main, R.id.panelLeftSectionTextView));
		assertEquals(R.drawable.img_bikes_few, background(main, R.id.panelLeftSectionTextView));
		assertEquals("24 free stands", text(main, R.id.panelRightSectionTextView));
		assertEquals(R.drawable.img_stands_full, background(main, R.id.panelRightSectionTextView));
		assertTrue(text(main.panelLastUpdate).matches("Updated \\d+ s ago"));
		assertEquals("About 0.1 km", text(main.panelStationDistance));
		assertEquals(R.drawable.marker_few_bikes_on, icon(marker(main, "4017")));
		until(() -> bikes("4017") == 1);
		TestApp.run(300);
		// Redrawn every 20 s.
		main.panelLastUpdate.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(text(main.panelLastUpdate).matches("Updated \\d+ s ago"));

		select(main, "750402", SlidingPanelState.SMALL);
		assertEquals("PARIS/HENRI IV/3", text(main.panelStationName));
		assertEquals("3 boulevard Henri IV, 75004 Paris", text(main, R.id.panelStationAddress));
		// A car-share station shows terminals in both sections, in place of bikes and stands.
		assertEquals("5 car-share terminals", text(main, R.id.panelLeftSectionTextView));
		assertEquals("0 other terminal", text(main, R.id.panelRightSectionTextView));
		assertEquals(View.GONE, main.panelLastUpdate.getVisibility());

		// The bike station's refresh, held back until another station is chosen, leaves that one shown.
		storeOld("4017", 10);
		// Both selections run while the test thread holds this DAO instance's monitor, so any work
		// that locks the same instance waits until 750402 has been chosen.
		synchronized (BikeStationDAO_.getInstance_(ctx())) {
			select(main, "4017", SlidingPanelState.SMALL);
			select(main, "750402", SlidingPanelState.SMALL);
		}
		until(() -> bikes("4017") == 1);
		TestApp.run(300);
		assertEquals("PARIS/HENRI IV/3", text(main.panelStationName));
		assertEquals(View.GONE, main.panelLastUpdate.getVisibility());

		// Line station 2903 gives the bus panel, its direction and its route.
		select(main, "2903", SlidingPanelState.SMALL);
		assertEquals("Towards PORTE DE MONTEMPOIVRE", text(main.panelDirection));
		// Bus routes are drawn per direction, so only direction 0 of BUS 29 is drawn.
		List<Polyline> lines = map(main).getPolylines();
		assertEquals(1, lines.size());
		assertEquals("BUS 29", ((LineRoute) lines.get(0).getData()).getLineName());
		assertEquals(0, ((LineRoute) lines.get(0).getData()).getDirection());
		until(() -> main.findViewById(R.id.nextTransitSchedules).getVisibility() == View.VISIBLE);
		// The intervals follow the real calendar month, not the fixed Joda clock: k is 1 in July,
		// 2 in August and 0 otherwise, and it is added to every interval; in August, for example,
		// weekdays read every 14 and every 10 min.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int k = month == 6 ? 1 : month == 7 ? 2 : 0;
		assertEquals(List.of("6h-7h", "7h-8h"), row(main, R.id.nextTransitIntervalSchedulesRow));
		assertEquals(List.of("Weekdays", "every " + (12 + k) + " min", "every " + (8 + k) + " min"),
				row(main, R.id.nextTransitWeekSchedulesRow));
		assertEquals(List.of("Saturday", "every " + (12 + k) + " min", "every " + (12 + k) + " min"),
				row(main, R.id.nextTransitSaturdaySchedulesRow));
		assertEquals(List.of("Sunday", "n/a", "n/a"), row(main, R.id.nextTransitSundaySchedulesRow));

		// Schedules that come back once another station is chosen build nothing on the page that has gone.
		TestApp.heldBack(() -> {
			// Inside the held-back block, 1004 is selected and left at once, so its schedules can
			// only arrive after its page has gone.
			select(main, "1004", SlidingPanelState.SMALL);
			select(main, "750402", SlidingPanelState.SMALL);
		});
		// Gives the held-back schedules time to arrive before the log is read.
		TestApp.run(300);
		assertEquals(List.of(), ShadowLog.getLogsForTag("PanelContentFragment_"));
	}

	@Test
	public void moreSchedulesShowsTheFirstAndLastDepartures() throws Exception {
		MainActivity main = open(BASTILLE, null);
		select(main, "1004", SlidingPanelState.SMALL);

		// Opens the dialog for the station selected just before, 1004.
		main.findViewById(R.id.moreSchedules).performClick();
		Dialog dialog = dialog(main, "moreSchedulesDialog");
		int[] ids = { R.id.week_first_schedule, R.id.week_last_schedule, R.id.saturday_first_schedule,
				R.id.saturday_last_schedule, R.id.sunday_first_schedule, R.id.sunday_last_schedule };
		List<String> times = new ArrayList<String>();
		for (int id : ids) {
			times.add(text(dialog.findViewById(id)));
		}
		// Read in dialog order, first then last for weekdays, Saturday and Sunday; last times
		// after midnight, such as 02:15, are shown as clock times.
		assertEquals(List.of("05:30", "01:15", "05:30", "02:15", "05:30", "01:15"), times);
	}

	@Test
	public void liveSchedulesOpenTheLinePageOrSayThereAreNone() throws Exception {
		// All stored line stations are read and written back with one RER C station added near
		// Bastille, which is the case with no live page.
		MainActivity main = open(BASTILLE, () -> {
			List<LineStation> all = LineStationService_.getInstance_(ctx()).all();
			all.add(new LineStation("2201", "Quai de la Rapee", "", 48.8545, 2.3705, new Line("RER C", Line.Type.RER), 0,
					"Versailles"));
			LineStationService_.getInstance_(ctx()).createStations(all);
		});
		select(main, "1004", SlidingPanelState.SMALL);
		main.findViewById(R.id.nextTransitLiveSchedules).performClick();
		WebView page = find(dialog(main, "liveSchedulesDialog").getWindow().getDecorView(), WebView.class);
		// The URL is built from the line and the station: M 1 becomes reseau=metro and lineid=M1,
		// without the space, and the station name is BASTILLE.
		assertEquals("http://wap.ratp.fr/siv/schedule?service=next&reseau=metro&lineid=M1&directionsens=R"
				+ "&referer=station&stationname=BASTILLE", shadowOf(page).getLastLoadedUrl());
		dialog(main, "liveSchedulesDialog").dismiss();

		// For the RER station the same button shows only the schedulesNotAvailable toast.
		select(main, "2201", SlidingPanelState.SMALL);
		main.findViewById(R.id.nextTransitLiveSchedules).performClick();
		assertEquals(ctx().getString(R.string.schedulesNotAvailable), ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		// The instanceof check ends the loop at once for a view that has no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void thePanelSlidesOnTapsAndDrags() throws Exception {
		MainActivity main = open(BASTILLE, null);
		select(main, "4017", SlidingPanelState.SMALL);
		// The two private drawables show the panel's state: whichever sits at index 2, the right
		// end of the name's compound drawables, tells whether the panel can still open further.
		Object more = field(main, "moreButton");
		Object less = field(main, "lessButton");
		assertSame(more, main.panelStationName.getCompoundDrawables()[2]);

		// A tap near the top of the header moves it from SMALL to INTERMEDIATE.
		drag(main, R.id.panelHeader, 0.5f, 0.05f, 0);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.INTERMEDIATE);
		assertSame(less, main.panelStationName.getCompoundDrawables()[2]);
		// In INTERMEDIATE the marker sits horizontally centred, an eighth of the map height plus
		// 50 px from the top; for an 800 px map that is y 150.
		Point p = map(main).getProjection().toScreenLocation(marker(main, "4017").getPosition());
		View mapView = main.mapFragment.getView();
		assertEquals(new Point(mapView.getWidth() / 2, (int) (mapView.getHeight() * 0.125) + 50), p);

		drag(main, R.id.panelHeader, 0.5f, 0.05f, 0);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.SMALL);
		assertSame(more, main.panelStationName.getCompoundDrawables()[2]);
		assertEquals(marker(main, "4017").getPosition(), map(main).getCameraPosition().target);

		// Dragging up by the panel height less 40 px opens it FULL; 80 px down then goes to
		// INTERMEDIATE, and a tap goes back to SMALL.
		drag(main, R.id.panelHeader, 0.5f, 0.05f, -main.slidingPanelContainer.getHeight() + 40);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.FULL);
		drag(main, R.id.panelHeader, 0.5f, 0.05f, 80);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.INTERMEDIATE);
		drag(main, R.id.panelHeader, 0.5f, 0.05f, 0);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.SMALL);
		// A 100 px drag down, near the right edge of the top buttons, closes the panel.
		drag(main, R.id.panelTopButtons, 0.98f, 0.5f, 100);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.CLOSED);
	}

	@Test
	public void stationsOfOneLineAtOneSpotAreSelectedTogether() throws Exception {
		// The device is placed near 8603, which shares its spot with another station of the same
		// line, so selecting it loads both into the pager and shows the indicator.
		MainActivity main = open(new LatLng(48.8483, 2.3955), null);
		select(main, "8603", SlidingPanelState.SMALL);
		assertEquals(2, main.panelViewPagerContent.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.indicator.getVisibility());

		drag(main, R.id.panelHeader, 0.5f, 0.05f, 0);
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.INTERMEDIATE);
		// The swipe goes from x 280 to x 30 in five 50 px steps, 10 ms apart, across the middle of
		// the pager.
		View page = main.panelViewPagerContent;
		int[] at = new int[2];
		page.getLocationInWindow(at);
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		float y = at[1] + page.getHeight() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 280 - 50 * i, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 30, y, 0));
		// The pager turns to the second page first; the header name follows once that page becomes
		// current.
		until(() -> main.panelViewPagerContent.getCurrentItem() == 1);
		until(() -> "NATION - FABRE D'EGLANTINE".equals(text(main.panelStationName)));
	}

	@Test
	public void stationsOfSeveralLinesAtOneSpotOfferAChoice() throws Exception {
		MainActivity main = open(new LatLng(48.861, 2.3475), null);
		// Zoomed in close to the marker, so that the next stops' markers no longer cover it.
		LatLng spot = marker(main, "2001").getPosition();
		map(main).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(spot.latitude - 0.0002, spot.longitude), 19));
		// The tap on a spot held by stations of several lines centres the camera there and offers
		// them in multiMarkerDialog, one row each.
		tap(main, spot);
		assertEquals(spot, map(main).getCameraPosition().target);
		ViewGroup rows = dialog(main, "multiMarkerDialog").findViewById(R.id.scrollViewLayout);
		assertEquals(2, rows.getChildCount());

		// Either station may be the first row, so the chosen one is checked against both ids and
		// its own direction; the panel then holds that station alone.
		rows.getChildAt(0).performClick();
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.SMALL);
		LineStation chosen = (LineStation) main.mapFragment.getCurrentlyDisplayedStation();
		assertTrue(List.of("2001", "2101").contains(chosen.getId()));
		assertEquals("Towards " + chosen.getDirectionName().toUpperCase(), text(main.panelDirection));
		assertEquals(1, main.panelViewPagerContent.getAdapter().getCount());
	}

	/**
	 * Line names of the drawn routes, read from the LineRoute attached to each polyline.
	 */
	private static List<String> lines(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (Polyline line : map(main).getPolylines()) {
			names.add(((LineRoute) line.getData()).getLineName());
		}
		return names;
	}

	@Test
	public void tappingTheGroundDeselects() throws Exception {
		// An activated profile with T T3 is added in setup, so the deselected map shows that
		// profile's line instead of the selection's.
		MainActivity main = open(BASTILLE,
				() -> ProfileService_.getInstance_(ctx()).add(new Profile("Tram", List.of("T T3"), true)));
		select(main, "1004", SlidingPanelState.SMALL);
		until(() -> marker(main, "1001") != null && lines(main).contains("M 1"));

		View mapView = main.mapFragment.getView();
		// The tap lands 10 px in from the map's bottom-left corner, away from the markers around
		// the centre.
		tap(main, map(main).getProjection().fromScreenLocation(new Point(10, mapView.getHeight() - 10)));
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.CLOSED);
		assertNull(main.mapFragment.getCurrentlyDisplayedStation());
		// Deselecting removes the M 1 route and its station 1001, leaving the profile's T3 route
		// and its station 3001.
		assertEquals(Set.of("T T3"), new HashSet<String>(lines(main)));
		assertNull(marker(main, "1001"));
		assertNotNull(marker(main, "3001"));
	}

	@Test
	public void aStationWithNoDataYetShowsNotAvailable() throws Exception {
		// Station 99999 is stored with a last update of 0, that is with no reading yet, next to
		// the stations already stored.
		MainActivity main = open(BASTILLE, () -> {
			List<BikeStation> all = BikeStationService_.getInstance_(ctx()).all();
			all.add(new BikeStation("99999", "RUE DE LA ROQUETTE", "1 RUE DE LA ROQUETTE", 48.8545, 2.3712, "OPEN", false,
					false, 3, 5, 8, 0));
			BikeStationService_.getInstance_(ctx()).createStations(all);
		});
		Marker marker = marker(main, "99999");
		// With no reading yet, the marker gets the unknown-station icon rather than one chosen
		// from its counts.
		assertEquals(R.drawable.marker_unknow_station_off, icon(marker));

		select(main, "99999", SlidingPanelState.SMALL);
		// The last-update line reads notAvailable, and both sections use their n/a images instead
		// of count-based ones.
		assertEquals(ctx().getString(R.string.notAvailable), text(main.panelLastUpdate));
		assertEquals(R.drawable.img_bikes_na, background(main, R.id.panelLeftSectionTextView));
		assertEquals(R.drawable.img_stands_na, background(main, R.id.panelRightSectionTextView));
	}
}
