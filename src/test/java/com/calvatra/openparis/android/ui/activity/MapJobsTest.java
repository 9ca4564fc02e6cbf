/*
 * End-to-end tests of MainActivity's map under Robolectric, with the device at Bastille or with no
 * location. They cover the markers and icons shown on opening, the circle and camera, markers
 * hidden by zoom, stale bike counts refreshed from the server, and the contract switch after
 * centring on another city. The static helpers are shared with MapPanelJobsTest. open prepares the
 * process in a fixed order before starting the activity, marker and shown read the data attached
 * to markers, and tap, select and zoom act on the map as a user would. Waits use TestApp.until,
 * which polls a condition.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ReferencePointService_;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer.SlidingPanelState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

import pl.mg6.android.maps.extensions.Circle;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

/**
 * Opening the map, zoom and live bike refresh, and the contract switch, with the device at Bastille.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * The device position in most tests; the circle and distance checks below are measured from
	 * it.
	 */
	static final LatLng BASTILLE = new LatLng(48.8534, 2.3688);

	/** After the first launch, with the device at the given place (or none), runs setup then opens the map. */
	static MainActivity open(LatLng device, Runnable setup) throws Exception {
		// The order matters: the location and the first launch come before setup, because setups
		// read stations such as 1005 that must already be stored, and the activity is built last
		// so that it starts from all of it.
		TestApp.fresh();
		if (device != null) {
			TestApp.locate(device.latitude, device.longitude);
		}
		TestApp.firstLaunch();
		if (setup != null) {
			setup.run();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Markers appear before the nearest-station toast, so when a location is given the wait
		// also needs that toast; with no location no toast ever comes.
		until(() -> !map(main).getMarkers().isEmpty() && (device == null || ShadowToast.getLatestToast() != null));
		// Gives pending work after the first markers half a second to finish before the
		// assertions.
		TestApp.run(500);
		return main;
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static GoogleMap map(MainActivity main) {
		return main.mapFragment.getExtendedMap();
	}

	/** The marker holding the station (alone or in a group), or the reference point, of that id or name. */
	static Marker marker(MainActivity main, String id) {
		// Marker data is either a List of stations sharing one spot, a single Station, or a
		// GeolocatedObject reference point, which is matched by name; the first matching marker
		// wins, and null means no marker holds that id.
		for (Marker marker : map(main).getMarkers()) {
			Object data = marker.getData();
			if (data instanceof List ? ((List<?>) data).stream().anyMatch(s -> id.equals(((Station) s).getId()))
					: data instanceof Station ? id.equals(((Station) data).getId())
							: data instanceof GeolocatedObject && id.equals(((GeolocatedObject) data).getName())) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Only displayed markers count, and a group marker shows as the single entry "group", so two
	 * groups cannot be told apart.
	 */
	static TreeSet<String> shown(MainActivity main) {
		TreeSet<String> ids = new TreeSet<String>();
		for (Marker marker : map(main).getDisplayedMarkers()) {
			Object data = marker.getData();
			ids.add(data instanceof Station ? ((Station) data).getId() : data instanceof List ? "group"
					: ((GeolocatedObject) data).getName());
		}
		return ids;
	}

	/** The drawable the marker's icon was decoded from. */
	static int icon(Marker marker) throws Exception {
		// Reads the marker's private icon field, then asks the Robolectric shadow of its bitmap
		// which resource it was decoded from, so icons can be compared with R.drawable ids.
		return shadowOf(((BitmapDescriptor) field(marker, "icon")).getBitmap()).getCreatedFromResId();
	}

	/**
	 * Walks up the superclasses until one declares the field, so inherited private fields are
	 * found too; a name that no class declares ends in a NullPointerException once getSuperclass
	 * returns null.
	 */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (!List.of(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A finger tap on the map view at that place. */
	static void tap(MainActivity main, LatLng at) throws InterruptedException {
		// The LatLng is projected to screen pixels, and a down and an up are sent at the same
		// point 50 ms apart, a tap rather than a drag; the 300 ms run lets the click handling
		// finish.
		Point p = map(main).getProjection().toScreenLocation(at);
		View view = main.mapFragment.getView();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		TestApp.run(300);
	}

	/** Taps the station's marker and waits for the panel to reach the state with that station's name. */
	static void select(MainActivity main, String id, SlidingPanelState state) throws Exception {
		// The station is read before tapping; for a group marker, the first station of the list is
		// the name the panel is expected to show.
		Object data = marker(main, id).getData();
		Station station = (Station) (data instanceof List ? ((List<?>) data).get(0) : data);
		tap(main, marker(main, id).getPosition());
		until(() -> main.slidingPanelContainer.getState() == state
				&& station.getName().equals(main.panelStationName.getText().toString()));
	}

	static void zoom(MainActivity main, float zoom) {
		// The current target is kept and only the zoom changes.
		map(main).animateCamera(CameraUpdateFactory.newLatLngZoom(map(main).getCameraPosition().target, zoom));
	}

	/** Stores the station with other counts, as seen two minutes ago, so that the next refresh asks the server. */
	static void storeOld(String id, int bikes) {
		// Stands and capacity are fixed and only the bike count varies; bikes(id) then shows
		// whether the server's count has replaced it.
		BikeStation s = BikeStationService_.getInstance_(ctx()).byId(id);
		BikeStationService_.getInstance_(ctx()).updateStation(new BikeStation(id, s.getName(), s.getAddress(), s.getLat(),
				s.getLng(), "OPEN", false, false, bikes, 10, 20, System.currentTimeMillis() - 120000));
	}

	static int bikes(String id) {
		return BikeStationService_.getInstance_(ctx()).byId(id).getNumAvailableBikes();
	}

	/** A favourite line station outside the area (Gare de Lyon, M 1) and a reference point. */
	static void favouriteAndPoint() {
		// Station 1005 is read from the line station table, so this must run after the first
		// launch has stored it.
		FavoriteStationService_.getInstance_(ctx()).add(LineStationService_.getInstance_(ctx()).byId("1005"));
		ReferencePointService_.getInstance_(ctx()).add(new GeolocatedObject("Home", 48.8566, 2.3522));
	}

	/** The search screen hands back a place, as Android hands back its result. */
	static void searchResult(MainActivity main, GeolocatedObject place) {
		// The click starts the search activity for a result. Robolectric records that intent, and
		// receiveResult answers it with RESULT_OK and the place under GEOLOCATED_OBJECT_SEARCHED,
		// as if the search screen had finished.
		main.searchBox.performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("GEOLOCATED_OBJECT_SEARCHED", place));
	}

	@Test
	public void openingTheMapShowsTheStationsAroundTheDevice() throws Exception {
		MainActivity main = open(BASTILLE, MapJobsTest::favouriteAndPoint);

		// Next to the stations around the device, the favourite 1005 is shown although it lies
		// outside the area, and so is the reference point Home.
		assertEquals(new TreeSet<String>(List.of("1003", "1004", "1005", "2901", "2902", "2903", "2904", "4008", "4017",
				"750402", "8601", "8602", "Home")), shown(main));
		assertEquals(R.drawable.marker_available_station_off, icon(marker(main, "4008")));
		assertEquals(R.drawable.marker_few_bikes_off, icon(marker(main, "4017")));
		assertEquals(R.drawable.marker_auto_off, icon(marker(main, "750402")));
		assertEquals(R.drawable.marker_reference_point_off, icon(marker(main, "Home")));
		// The circles sit in a private field of the map. The circle's edge lies between 48.8578
		// and 48.8584 due north of Bastille, that is between about 490 and 560 m away.
		List<?> circles = (List<?>) field(map(main), "circles");
		assertEquals(1, circles.size());
		assertTrue(((Circle) circles.get(0)).contains(new LatLng(48.8578, 2.3688)));
		assertFalse(((Circle) circles.get(0)).contains(new LatLng(48.8584, 2.3688)));
		// The camera is exactly on the device position at zoom 16, and the toast gives the
		// distance to the nearest station in metres.
		assertEquals(BASTILLE, map(main).getCameraPosition().target);
		assertEquals(16f, map(main).getCameraPosition().zoom, 0);
		assertEquals("Nearest station at 29 m", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoLocationTheMapFitsTheFavouritesAndPoints() throws Exception {
		MainActivity main = open(null, MapJobsTest::favouriteAndPoint);

		// With no location only the favourite and the reference point are shown, with no circle
		// and no toast, and the camera is fitted to their markers.
		assertEquals(new TreeSet<String>(List.of("1005", "Home")), shown(main));
		assertTrue(((List<?>) field(map(main), "circles")).isEmpty());
		for (Marker marker : map(main).getMarkers()) {
			assertTrue(map(main).getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition()));
		}
		assertTrue(map(main).getCameraPosition().zoom > 10);
		assertNull(ShadowToast.getLatestToast());

		select(main, "1005", SlidingPanelState.SMALL);
		// There is no device position to measure from, so the distance line is hidden.
		assertEquals(View.GONE, main.panelStationDistance.getVisibility());
	}

	@Test
	public void zoomHidesMarkersAndBikesAreRefreshedFromTheServer() throws Exception {
		// The station is made stale inside setup, before the activity starts, so only a request
		// made after opening can bring its count back to one.
		MainActivity main = open(BASTILLE, () -> {
			favouriteAndPoint();
			storeOld("4017", 10);
		});
		// The camera moves of the opening asked the server: one bike left.
		until(() -> ((BikeStation) marker(main, "4017").getData()).getNumAvailableBikes() == 1);
		// The marker takes the server's count while keeping the few-bikes icon, and the stored
		// station has it too.
		assertEquals(R.drawable.marker_few_bikes_off, icon(marker(main, "4017")));
		assertEquals(1, bikes("4017"));

		// Selecting the line station 1004 draws its line and adds the line's other stations, 1001
		// among them, to the map.
		select(main, "1004", SlidingPanelState.SMALL);
		until(() -> shown(main).contains("1001"));
		// At zoom 14.5, 1001 is hidden while the bike station 4008 stays; at 13 only the selected
		// 1004, the favourite 1005 and Home remain; back at 16 all of them are shown again.
		zoom(main, 14.5f);
		assertFalse(shown(main).contains("1001"));
		assertTrue(shown(main).contains("4008"));
		zoom(main, 13);
		assertEquals(new TreeSet<String>(List.of("1004", "1005", "Home")), shown(main));
		zoom(main, 16);
		assertTrue(shown(main).containsAll(List.of("1001", "4008", "4017", "750402")));

		// The station is made stale again, after opening and with no camera move.
		storeOld("4017", 10);
		// A minute of main-looper time passes; the timed refresh must then ask the server on its
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		until(() -> bikes("4017") == 1);
	}

	@Test
	public void centringNearAnotherCityLoadsItsBikeStations() throws Exception {
		MainActivity main = open(BASTILLE, null);

		// Centring on Bellecour switches the contract and loads Lyon's station 2007; the Paris
		// stations leave the map, and only 2007 and the searched place are shown.
		searchResult(main, new GeolocatedObject("Bellecour", 45.7578, 4.832));
		until(() -> marker(main, "2007") != null);
		// The switch is kept in the preferences, as Lyon.
		assertEquals("Lyon", new OpenParisPrefs_(ctx()).currentContract().get());
		assertEquals(new TreeSet<String>(List.of("2007", "Bellecour")), shown(main));

		// The stand-in server knows no bike-share in Marseille.
		searchResult(main, new GeolocatedObject("Vieux-Port", 43.2951, 5.3739));
		// The failed switch is reported only by the error toast, and the searched place still gets
		// its marker.
		until(() -> ShadowToast.showedToast(ctx().getString(R.string.switchContractError)));
		assertNotNull(marker(main, "Vieux-Port"));
	}
}
