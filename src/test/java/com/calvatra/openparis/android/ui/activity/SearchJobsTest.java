/*
 * Runs the map and search screens together under Robolectric and checks the map's markers, camera,
 * polylines and toasts, along with what the services have stored. openMap builds MainActivity and
 * waits until station 4008 shows at zoom 16. openSearch starts SearchActivity from the intent the
 * search box fired and keeps that intent, so returnFrom can hand the search result back to the map
 * as Android does for a finished activity. Gestures are raw MotionEvents: tap zooms to 21 and then
 * touches the marker's projected screen point, touch can hold before lifting, and swipeFirstRow
 * drags a list row sideways. Markers are found through MapJobsTest.marker, by station id or
 * reference point name.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.ui.activity.MapPanelJobsTest.find;
import static com.calvatra.openparis.android.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.persistence.dao.database.LineRouteDAO_;
import com.calvatra.openparis.android.persistence.dao.database.ProfileDAO_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.LineRouteService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.service.ProfileService_;
import com.calvatra.openparis.android.service.ReferencePointService;
import com.calvatra.openparis.android.service.ReferencePointService_;
import com.calvatra.openparis.android.ui.adapter.AllLinesMenuAdapter;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer.SlidingPanelState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.Polyline;

/**
 * Favourites, search, addresses, reference points, all-lines menu and suggestion mode, run from the map as a user
 * runs them, with the device at Bastille.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Both where the device is placed and the position the "Home" reference point must get.
	 */
	private static final LatLng HOME = new LatLng(48.8534, 2.3688);

	private Application app;
	private MainActivity main;
	private GoogleMap map;
	/**
	 * Set by openSearch and read by returnFrom, so returnFrom must follow the openSearch it
	 * answers.
	 */
	private Intent searchRequest;

	@Before
	public void firstLaunch() throws Exception {
		app = TestApp.fresh();
		TestApp.locate(HOME.latitude, HOME.longitude);
		TestApp.firstLaunch();
	}

	@Test
	public void starAddsAndRemovesTheSelectedStationFromTheFavourites() throws Exception {
		FavoriteStationService favorites = FavoriteStationService_.getInstance_(app);
		openMap();
		tap("4008");
		// The panel fills in after the tap, so the station is awaited rather than read at once.
		until(() -> main.mapFragment.getCurrentlyDisplayedStation() != null);
		Station station = main.mapFragment.getCurrentlyDisplayedStation();
		assertEquals("4008", station.getId());
		main.panelFavoriteCheckbox.performClick();
		until(() -> favorites.isSaved(station));
		// A favourite's marker stays visible even below the zoom where other markers hide.
		assertTrue(markerShownWhenZoomedOut("4008"));

		tap("4008");
		main.panelFavoriteCheckbox.performClick();
		until(() -> !favorites.isSaved(station));
		assertFalse(markerShownWhenZoomedOut("4008"));
	}

	@Test
	public void favouritesButtonFitsTheMapToFavouritesAndReferencePoints() throws Exception {
		// Seeded before the map opens, so its first load already knows both points.
		FavoriteStationService_.getInstance_(app).add(LineStationService_.getInstance_(app).byId("1009"));
		ReferencePointService_.getInstance_(app).add(new GeolocatedObject("Work", 48.8596, 2.345));
		openMap();
		main.favoriteButton.performClick();
		until(() -> map.getProjection().getVisibleRegion().latLngBounds.contains(marker("1009").getPosition())
				&& map.getProjection().getVisibleRegion().latLngBounds.contains(marker("Work").getPosition()));
		// Fitting a station and a point about 2 km apart needs a zoom below 14.
		assertTrue(map.getCameraPosition().zoom < 14);
	}

	@Test
	public void searchListsFiltersPagesAndPicksAStation() throws Exception {
		openMap();
		SearchActivity search = openSearch();
		// The first page holds 50 rows, and the test waits until distances are filled in, not just
		// names.
		until(() -> search.stationAdapter.getCount() == 50 && row(search, 0, R.id.stationDistance).length() > 0);

		// Scrolling to the last row loads the next page: 59 rows in all.
		search.searchListView.setSelection(49);
		until(() -> search.stationAdapter.getCount() == 59);

		search.searchEditText.setText("nation trone");
		// "nation trone" keeps 3 stations, and the first name has two coloured spans, one for each
		// typed word.
		until(() -> search.stationAdapter.getCount() == 3 && row(search, 0, R.id.stationName) instanceof Spanned
				&& ((Spanned) row(search, 0, R.id.stationName)).getSpans(0, 99, ForegroundColorSpan.class).length == 2);
		Station station = (Station) search.stationAdapter.getItem(0);
		// The two words match in order but not necessarily next to each other.
		assertTrue(station.getName().toLowerCase().matches("nation.*trone"));

		search.searchListView.performItemClick(search.searchListView.getChildAt(0), 0, 0);
		returnFrom(search);
		// Picking a result selects its station and zooms to 17 centred on its marker.
		until(() -> station.equals(main.mapFragment.getCurrentlyDisplayedStation()) && map.getCameraPosition().zoom == 17);
		assertEquals(marker(station.getId()).getPosition(), map.getCameraPosition().target);
		// Picking a station from the search also saves it as a favourite.
		until(() -> FavoriteStationService_.getInstance_(app).isSaved(station));
	}

	@Test
	public void swipingAPointAwayInTheSearchListDeletesItAndItsMarker() throws Exception {
		FavoriteStationService favorites = FavoriteStationService_.getInstance_(app);
		ReferencePointService points = ReferencePointService_.getInstance_(app);
		favorites.add(LineStationService_.getInstance_(app).byId("1009"));
		points.add(new GeolocatedObject("Work", 48.8596, 2.345));
		openMap();
		assertNotNull(marker("1009"));
		assertNotNull(marker("Work"));

		SearchActivity search = openSearch();
		until(() -> search.searchListView.getChildCount() == 2);
		// The row leaves the list at once, even while the work the swipe starts in the background is held back.
		TestApp.heldBack(() -> {
			swipeFirstRow(search.searchListView);
			assertEquals(1, search.stationAdapter.getCount());
		});
		// The marker and the stored favourite go once the background work is let through.
		until(() -> marker("1009") == null);
		assertTrue(favorites.all().isEmpty());
		until(() -> search.searchListView.getChildCount() == 1);
		// Only "Work" is left, so the first row is now the reference point.
		swipeFirstRow(search.searchListView);
		until(() -> marker("Work") == null);
		assertTrue(points.all().isEmpty());

		main.favoriteButton.performClick();
		// Nothing is left to fit, so the favourites button only shows the noFavorite toast.
		assertTrue(toasted(R.string.noFavorite));
	}

	@Test
	public void swipingAnotherFavouriteAwayKeepsTheShownOne() throws Exception {
		FavoriteStationService favorites = FavoriteStationService_.getInstance_(app);
		favorites.add(LineStationService_.getInstance_(app).byId("1009"));
		favorites.add(BikeStationService_.getInstance_(app).byId("4008"));
		openMap();
		tap("4008");
		// 4008 is a favourite, so its panel opens with the star ticked.
		until(() -> main.panelFavoriteCheckbox.isChecked());

		SearchActivity search = openSearch();
		until(() -> search.searchListView.getChildCount() == 2);
		// Station 1009 is listed first, so the swipe removes it and not the shown station.
		assertEquals("1009", ((Station) search.stationAdapter.getItem(0)).getId());
		swipeFirstRow(search.searchListView);
		until(() -> marker("1009") == null);
		assertEquals(Arrays.asList(BikeStationService_.getInstance_(app).byId("4008")), favorites.all());
		// Removing another favourite leaves the star of the shown one ticked.
		assertTrue(main.panelFavoriteCheckbox.isChecked());
	}

	@Test
	public void addressSearchCentresOnTheAddressOrOffersTheChoice() throws Exception {
		openMap();
		SearchActivity search = openSearch();
		searchAddress(search, "nowhere at all");
		// An address with no result shows a toast naming it and keeps the search screen open.
		until(() -> toasted(R.string.noResultForAddress, "nowhere at all"));
		assertFalse(search.isFinishing());

		searchAddress(search, "place de la nation");
		returnFrom(search);
		// A single result ends the search, centres the map there and saves the address as a
		// reference point.
		until(() -> new LatLng(48.8483, 2.3959).equals(map.getCameraPosition().target));
		assertNotNull(marker("Place de la Nation, 75011 Paris, France"));
		assertTrue(ReferencePointService_.getInstance_(app).exist("Place de la Nation, 75011 Paris, France"));

		search = openSearch();
		searchAddress(search, "rue de rivoli");
		returnFrom(search);
		// Two results open a chooser on the map instead.
		AlertDialog chooser = (AlertDialog) MapPanelJobsTest.dialog(main, "multiAddressesDialog");
		assertEquals(2, chooser.getListView().getCount());
		// Item 1 is the Rivoli address whose position the next line waits for.
		shadowOf(chooser).clickOnItem(1);
		until(() -> new LatLng(48.8596, 2.345).equals(map.getCameraPosition().target));
		assertNotNull(marker("110 Rue de Rivoli, 75001 Paris, France"));
	}

	@Test
	public void longPressOrLocationButtonSavesANamedReferencePoint() throws Exception {
		openMap();
		// The location button offers to save the device position, with the name field filled in
		// asynchronously.
		main.myLocationButton.performClick();
		EditText name = nameField();
		until(() -> "BASTILLE".equals(name.getText().toString()));
		name.setText("");
		validateName();
		// An empty name is refused with a toast.
		assertTrue(toasted(R.string.pleaseTypeName));
		name.setText("Home");
		validateName();
		until(() -> marker("Home") != null && nameDialog() == null);
		// The point is saved exactly at the device position.
		assertEquals(HOME, marker("Home").getPosition());
		assertTrue(ReferencePointService_.getInstance_(app).exist("Home"));

		// Held 100 ms past the long-press timeout, so the map sees a long press and not a tap.
		long press = ViewConfiguration.getLongPressTimeout() + 100;
		touch(new Point(5, 5), press);
		nameField().setText("Home");
		validateName();
		// A second point under an existing name is refused, and the count stays at 1.
		assertTrue(toasted(R.string.nameAlreadyExists, "Home"));
		assertEquals(1, ReferencePointService_.getInstance_(app).count());
	}

	@Test
	public void tappingAReferencePointReloadsTheStationsAroundIt() throws Exception {
		ReferencePointService_.getInstance_(app).add(new GeolocatedObject("Nation", 48.849, 2.393));
		openMap();
		tapNation();
		// The stations are reloaded around Nation, so Bastille's 4008 is no longer loaded.
		assertNull(marker("4008"));
		assertEquals(new LatLng(48.849, 2.393), map.getCameraPosition().target);
		assertEquals(16, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void secondTapOnTheReferencePointOpensTheAllLinesMenu() throws Exception {
		ProfileService profiles = ProfileService_.getInstance_(app);
		for (Profile profile : profiles.all()) {
			// Only the subway profile stays active, so M 1 comes from a profile and the bus lines
			// do not.
			profile.setActivated(profile.getName().equals(app.getString(R.string.subway)));
			profiles.updateProfile(profile);
		}
		ReferencePointService_.getInstance_(app).add(new GeolocatedObject("Nation", 48.849, 2.393));
		openMap();
		tapNation();
		// Nation is already selected, so this second tap opens the all-lines menu.
		tap("Nation");
		GridView grid = main.findViewById(R.id.allLinesMenuGridView);
		// Waits until every row is laid out, so that child index matches adapter position, which
		// lineBox relies on.
		until(() -> grid.isShown() && grid.getChildCount() == grid.getAdapter().getCount());

		CheckBox subway = lineBox(grid, "M 1");
		// A line from an active profile shows ticked and cannot be unticked from the menu.
		until(() -> !subway.isEnabled());
		assertTrue(subway.isChecked());
		CheckBox bus = lineBox(grid, "BUS 57");
		assertTrue(bus.isEnabled());
		bus.performClick();
		// Ticking a bus line draws its route and its stops, such as 5703; unticking removes both.
		until(() -> drawnLines(false).contains("BUS 57") && marker("5703") != null);
		bus.performClick();
		until(() -> !drawnLines(false).contains("BUS 57") && marker("5703") == null);

		// A row shown again for BUS 57 before the lookups it started for M 1 have ended keeps BUS 57's box and colour.
		AllLinesMenuAdapter adapter = (AllLinesMenuAdapter) grid.getAdapter();
		// The BUS 57 row's view is bound below for M 1 and then for BUS 57, as a recycled row
		// would be.
		View row = (View) bus.getParent();
		int m1 = grid.indexOfChild((View) subway.getParent());
		int bus57 = grid.indexOfChild(row);
		View color = row.findViewById(R.id.lineColor);
		// Holding both DAO monitors keeps any lookup that synchronizes on them from finishing
		// until both rebinds are done.
		synchronized (ProfileDAO_.getInstance_(app)) {
			synchronized (LineRouteDAO_.getInstance_(app)) {
				// M 1's colour is looked up again, as after the lines were set anew.
				((Map<?, ?>) MapJobsTest.field(adapter, "lineColorMap")).remove("M 1");
				// Binding M 1 first starts its lookups for this row. Binding BUS 57 next must win
				// once they end.
				adapter.getView(m1, row, grid);
				adapter.getView(bus57, row, grid);
			}
		}
		TestApp.run(300);
		// After the held lookups run, the box is enabled again, as BUS 57's box is, and not
		// disabled as M 1's would be.
		assertTrue(bus.isEnabled());
		assertEquals(View.VISIBLE, color.getVisibility());
		assertEquals(Color.parseColor(LineRouteService_.getInstance_(app).byLineName("BUS 57").get(0).getLineColor()),
				((ColorDrawable) color.getBackground()).getColor());
	}

	@Test
	public void suggestionModeDrawsTheBusAndTramLinesNearTheSelectedStation() throws Exception {
		openMap();
		main.suggestionCheckbox.performClick();
		// With nothing selected, suggestion mode refuses to turn on and its box stays unticked.
		assertTrue(toasted(R.string.noStationSelectedForSuggestion));
		assertFalse(main.suggestionCheckbox.isChecked());

		tap("750402");
		main.suggestionCheckbox.performClick();
		// Station 750402 has no suggested lines. The toast is formatted with 100.
		until(() -> toasted(R.string.noSuggestedLines, 100));
		assertFalse(main.suggestionCheckbox.isChecked());

		tap("1003");
		main.suggestionCheckbox.performClick();
		// Station 1003 suggests BUS 29 and BUS 86, drawn at the suggested width.
		until(() -> drawnLines(true).equals(new HashSet<String>(Arrays.asList("BUS 29", "BUS 86"))));
		assertTrue(main.suggestionCheckbox.isChecked());
		// The mode closes the panel and zooms out to 14.
		until(() -> main.slidingPanelContainer.getState() == SlidingPanelState.CLOSED && map.getCameraPosition().zoom == 14);
		TestApp.run(300);
		// The mode opens at zoom 14 with only the selected station; the other markers, and the suggested lines'
		// stops, show from the suggestion zoom level up.
		assertTrue(marker("1003").isVisible());
		assertEquals(new HashSet<String>(Arrays.asList("BUS 29", "BUS 86")), drawnLines(true));
		// Below the suggestion zoom, a stop of a suggested line and other stations are both
		// hidden.
		assertFalse(marker("8605").isVisible());
		assertFalse(marker("4008").isVisible());
		int zoom = app.getResources().getInteger(R.integer.suggestion_marker_zoom_level);
		// Zooming to the level from the resources makes them show.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom));
		TestApp.run(300);
		assertTrue(marker("8605").isVisible() && marker("4008").isVisible());
	}

	/** Opens the map located at Bastille and waits for its stations. */
	private void openMap() throws Exception {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		map = main.mapFragment.getExtendedMap();
		// Station 4008 at zoom 16 means the first load around HOME has ended.
		until(() -> marker("4008") != null && map.getCameraPosition().zoom == 16);
		TestApp.run(500);
	}

	/** Taps the search box and opens the screen it starts. */
	private SearchActivity openSearch() throws Exception {
		main.searchBox.performClick();
		// Skips any other activity the search box started until the SearchActivity intent comes;
		// the loop assumes that one is started.
		do {
			searchRequest = shadowOf(app).getNextStartedActivity();
		} while (!searchRequest.getComponent().getClassName().equals(SearchActivity_.class.getName()));
		SearchActivity search = Robolectric.buildActivity(SearchActivity_.class, searchRequest).setup().get();
		TestApp.run(300);
		return search;
	}

	/** Hands the search screen's result back to the map as Android does once it has finished. */
	private void returnFrom(SearchActivity search) throws Exception {
		until(search::isFinishing);
		// The stored request intent is passed back with the search screen's result code and data.
		shadowOf(main).receiveResult(searchRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TestApp.run(300);
	}

	private void searchAddress(SearchActivity search, String address) {
		search.searchEditText.setText(address);
		// The editor action is what submits an address; typing alone only filters the list.
		search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static CharSequence row(SearchActivity search, int position, int id) {
		View row = search.searchListView.getChildAt(position);
		// An empty string when the row is not laid out yet, so until conditions can call length()
		// without failing.
		return row == null ? "" : ((TextView) row.findViewById(id)).getText();
	}

	private void swipeFirstRow(ListView list) throws Exception {
		View row = list.getChildAt(0);
		// The drag runs at the row's middle height from x = 5 to 5 px short of its right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() - 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, row.getWidth() - 5, y, 0));
		// Gives the swiped row time to animate away and its deletion to start.
		TestApp.run(500);
	}

	/** Zooms out below the markers' zoom level, with nothing selected, and tells whether the marker still shows. */
	private boolean markerShownWhenZoomedOut(String id) throws Exception {
		// A touch at (5, 5) on the map clears the selection, so no selected marker is kept
		// visible.
		touch(new Point(5, 5), 0);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(HOME, 12));
		TestApp.run(300);
		boolean shown = marker(id).isVisible();
		// Zoom 16 is restored so later taps and checks see the usual markers.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(HOME, 16));
		TestApp.run(300);
		return shown;
	}

	/** Taps the reference point "Nation" and waits for the stations around it and the nearest one's distance. */
	private void tapNation() throws Exception {
		tap("Nation");
		// Tapping the point reloads the stations around it. 751101 and the 76 m toast show that
		// the reload has ended.
		until(() -> marker("751101") != null && ShadowToast.showedToast("Nearest station at 76 m"));
	}

	/** The user zooms in on the marker, then taps it. */
	private void tap(String key) throws Exception {
		// At zoom 21, markers are far enough apart that the touch hits only this one.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker(key).getPosition(), 21));
		TestApp.run(300);
		// The marker's position is projected to screen pixels after the zoom, so the touch lands
		// on it.
		touch(map.getProjection().toScreenLocation(marker(key).getPosition()), 0);
	}

	private void touch(Point p, long holdMillis) throws Exception {
		View view = (View) map;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// Idles the main looper for the hold time between down and up; 0 gives a plain tap.
		ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		// The up event carries the current time, so the gesture lasts as long as the hold.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		TestApp.run(500);
	}

	/** The marker holding the station of this id, or the reference point of this name. */
	private Marker marker(String key) {
		// Null when no such marker is on the map, which lets callers wait for it to appear or go.
		return MapJobsTest.marker(main, key);
	}

	/** Names of the lines drawn at the suggestion width, or at the normal one. */
	private Set<String> drawnLines(boolean suggested) {
		// The two kinds of line are told apart only by their stroke width in pixels.
		int width = app.getResources().getDimensionPixelSize(suggested ? R.dimen.suggested_polyline_width : R.dimen.polyline_width);
		Set<String> names = new HashSet<String>();
		for (Polyline polyline : map.getPolylines()) {
			if (polyline.getData() instanceof LineRoute && polyline.getWidth() == width) {
				names.add(((LineRoute) polyline.getData()).getLineName());
			}
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private static CheckBox lineBox(GridView grid, String lineName) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Uses adapter position i for child i, so it holds only when the first visible row is
			// position 0.
			if (((Couple<Line, Boolean>) grid.getAdapter().getItem(i)).first.getLineName().equals(lineName)) {
				return grid.getChildAt(i).findViewById(R.id.lineCheckBox);
			}
		}
		// Fails the test at once instead of returning null for a missing line.
		throw new AssertionError("no line " + lineName);
	}

	private AlertDialog nameDialog() {
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("saveReferencePointDialog");
		// Null unless the dialog exists and is showing, so until can wait for it to open or close.
		return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null
				: (AlertDialog) fragment.getDialog();
	}

	private EditText nameField() throws Exception {
		until(() -> nameDialog() != null);
		// The name field is the first EditText found in the dialog's view tree.
		return find(nameDialog().getWindow().getDecorView(), EditText.class);
	}

	private void validateName() throws Exception {
		nameDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run(300);
	}

	private boolean toasted(int message, Object... args) {
		// The message is formatted with the arguments first, so a toast whose arguments differ
		// does not match.
		return ShadowToast.showedToast(app.getString(message, args));
	}
}
