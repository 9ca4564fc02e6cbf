/*
 * Exercises the profile tiles of SearchActivity and checks their effect on the map of the
 * MainActivity opened before it, reading polylines and markers from the map fragment's extended
 * map. openProfileBar locates the device, waits for the map's first toast, and then starts the
 * search screen from the intent the search box fired. Ticking, deleting and saving a profile each
 * show a progress dialog. So tick, edit and the new-profile path record how many dialogs were
 * shown before acting, and settle waits until a newer one has appeared and closed. stored reads
 * profiles through the search screen's profileService, and tileNames reads the tile labels in
 * layout order.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.TestApp.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.persistence.OpenParisDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.Polyline;

/** The profile bar of the search screen, drawing on the map of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	private Application app;
	private MainActivity main;
	private SearchActivity search;

	@Before
	public void openProfileBar() throws Exception {
		app = TestApp.fresh();
		TestApp.locate(48.8534, 2.3688);
		TestApp.firstLaunch();
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// The map is ready once it has told the distance to the nearest station.
		until(() -> ShadowToast.getLatestToast() != null);
		main.searchBox.performClick();
		// The search screen is built from the intent the search box started, as Android would
		// start it.
		search = Robolectric.buildActivity(SearchActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TestApp.run(300);
	}

	@Test
	public void tickingAProfileDrawsItsLinesAndUntickingRemovesThem() throws Exception {
		// The new-profile tile always comes first, followed by the stored profiles.
		assertEquals(asList(str(R.string.newProfile), str(R.string.bus), str(R.string.subway), str(R.string.tram)), tileNames());
		tick(str(R.string.subway));
		tick(str(R.string.tram));
		assertEquals(set("M 1", "M 14", "T T3"), lines());
		// Every drawn line also has stop markers beyond the proximity circle, so both sets must
		// match.
		assertEquals(lines(), stationLines());
		assertEquals(R.color.magenta_translucent, tileColor(str(R.string.tram)));
		// Ticking is saved in the profile itself, not only shown on the tile.
		assertTrue(stored(str(R.string.tram)).isActivated());
		tick(str(R.string.tram));
		assertEquals(set("M 1", "M 14"), lines());
		assertEquals(lines(), stationLines());
		assertEquals(R.color.gray_dark_translucent, tileColor(str(R.string.tram)));
		assertFalse(stored(str(R.string.tram)).isActivated());
	}

	@Test
	public void newProfileSavesTheDrawnLinesAndKeepsThemWhileActive() throws Exception {
		Dialog dialog = newProfileDialog();
		// An empty name keeps the dialog open, which accept asserts.
		accept(dialog, "");
		assertEquals(str(R.string.pleaseTypeName), ShadowToast.getTextOfLatestToast());
		accept(dialog, "Mine");
		// Nothing is drawn yet, so there are no lines to save and the profile is not created.
		assertEquals(str(R.string.unableCreateProfile), ShadowToast.getTextOfLatestToast());
		assertNull(stored("Mine"));

		tick(str(R.string.subway));
		dialog = newProfileDialog();
		// Counted before accepting, because saving shows a progress dialog that settle waits out.
		int shown = ShadowDialog.getShownDialogs().size();
		accept(dialog, "Mine");
		settle(shown);
		assertEquals(set("M 1", "M 14"), new TreeSet<String>(stored("Mine").getLinesName()));
		assertEquals(R.color.magenta_translucent, tileColor("Mine"));
		// Unticking one of two active profiles that share lines leaves them on the map.
		tick(str(R.string.subway));
		assertEquals(set("M 1", "M 14"), lines());
		assertEquals(lines(), stationLines());
		tick("Mine");
		// Unticking the last profile that holds these lines removes their routes and their stops.
		assertEquals(set(), lines());
		assertEquals(set(), stationLines());

		// A profile row the database refuses (here a second "Mine" under a unique name) saves no line names.
		SQLiteDatabase db = new OpenParisDbHelper(app).getWritableDatabase();
		db.execSQL("CREATE UNIQUE INDEX profile_name ON profile (name)");
		tick(str(R.string.subway));
		// No settle here; a refused row may or may not show progress, so a fixed run is used
		// instead.
		accept(newProfileDialog(), "Mine");
		TestApp.run(300);
		// The refused profile gets no tile; only the first "Mine" remains.
		assertEquals(1, Collections.frequency(tileNames(), "Mine"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "profile_lines_name", "profile_id = -1"));
		db.close();
	}

	@Test
	public void longPressOnATileRenamesOrDeletesTheProfile() throws Exception {
		tick(str(R.string.tram));
		// Option 0 of the edit menu renames the profile.
		Dialog rename = edit(str(R.string.tram), 0);
		accept(rename, "");
		assertEquals(str(R.string.pleaseTypeName), ShadowToast.getTextOfLatestToast());
		accept(rename, "Tramways");
		assertEquals(asList(str(R.string.newProfile), str(R.string.bus), str(R.string.subway), "Tramways"), tileNames());
		// The rename keeps the profile's activation.
		assertTrue(stored("Tramways").isActivated());

		assertEquals(set("T T3"), lines());
		// Option 1 deletes the profile, and its lines leave the map with it.
		edit("Tramways", 1);
		assertEquals(asList(str(R.string.newProfile), str(R.string.bus), str(R.string.subway)), tileNames());
		assertNull(stored("Tramways"));
		assertEquals(set(), lines());
		assertEquals(set(), stationLines());
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static Set<String> set(String... names) {
		return new TreeSet<String>(asList(names));
	}

	private List<String> tileNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < search.profileLayout.getChildCount(); i++) {
			names.add(((TextView) search.profileLayout.getChildAt(i).findViewById(R.id.profileName)).getText().toString());
		}
		return names;
	}

	private View tile(String name) {
		// An unknown name gives index -1, getChildAt returns null, and the caller then fails with
		// a NullPointerException.
		return search.profileLayout.getChildAt(tileNames().indexOf(name));
	}

	/** Ticks or unticks the tile and waits for the map's "enabling/disabling profile" progress to end. */
	private void tick(String name) throws InterruptedException {
		// Counted before the click, so that only a dialog shown after it can satisfy settle.
		int shown = ShadowDialog.getShownDialogs().size();
		tile(name).findViewById(R.id.profileCheckbox).performClick();
		settle(shown);
	}

	private static void settle(int shown) throws InterruptedException {
		// Waits for a dialog newer than the recorded count that is no longer showing. An action
		// that shows no dialog would leave this waiting.
		until(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The colour resource the tile's name is painted with. */
	private int tileColor(String name) {
		int color = ((ColorDrawable) tile(name).findViewById(R.id.profileName).getBackground()).getColor();
		// An unknown colour is returned as is, so a failing assertEquals shows it.
		return color == app.getColor(R.color.magenta_translucent) ? R.color.magenta_translucent
				: color == app.getColor(R.color.gray_dark_translucent) ? R.color.gray_dark_translucent : color;
	}

	private Profile stored(String name) {
		for (Profile profile : search.profileService.all()) {
			if (profile.getName().equals(name)) {
				return profile;
			}
		}
		return null;
	}

	/** Lines whose routes are drawn on the map. */
	private Set<String> lines() {
		Set<String> names = new TreeSet<String>();
		for (Polyline polyline : main.mapFragment.getExtendedMap().getPolylines()) {
			// Only polylines tagged with a LineRoute count; other polylines on the map are
			// ignored.
			if (polyline.getData() instanceof LineRoute) {
				names.add(((LineRoute) polyline.getData()).getLineName());
			}
		}
		return names;
	}

	/** Lines of the stop markers outside the proximity circle (those only a drawn line puts there). */
	private Set<String> stationLines() {
		Set<String> names = new TreeSet<String>();
		for (Marker marker : main.mapFragment.getExtendedMap().getMarkers()) {
			// Longitude gaps are scaled by 0.66 before the distance. A stop 0.01° east of the
			// device gives 0.0066, which is over 0.006 and so counted; a stop 0.005° north gives
			// 0.005 and is left out.
			if (marker.getData() instanceof LineStation && Math.hypot(marker.getPosition().latitude - 48.8534,
					(marker.getPosition().longitude - 2.3688) * 0.66) > 0.006) {
				names.add(((LineStation) marker.getData()).getLine().getLineName());
			}
		}
		return names;
	}

	private Dialog newProfileDialog() throws InterruptedException {
		// Child 0 is the new-profile tile.
		search.profileLayout.getChildAt(0).performClick();
		return dialog("newProfileDialog");
	}

	/** Long press on the tile's box, then the option at the given index of the edit menu. */
	private Dialog edit(String name, int option) throws InterruptedException {
		tile(name).findViewById(R.id.profileCheckbox).performLongClick();
		AlertDialog menu = (AlertDialog) dialog("editProfileDialog");
		// Counted after the menu shows but before the item click, so the delete's progress dialog
		// is the newer one.
		int shown = ShadowDialog.getShownDialogs().size();
		// Only option 0 opens another dialog; any other option is awaited as a progress run.
		menu.getListView().performItemClick(null, option, option);
		if (option == 0) {
			return dialog("renameProfileDialog");
		}
		settle(shown);
		return null;
	}

	private Dialog dialog(String tag) throws InterruptedException {
		TestApp.run(100);
		// The dialogs belong to the search screen's fragment manager, not the map's.
		Dialog dialog = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Types the name and presses the positive button. */
	private void accept(Dialog dialog, String name) throws InterruptedException {
		// The name field is found by type in the dialog's view tree.
		MapPanelJobsTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run(100);
		// The dialog must stay open exactly when the name is empty.
		assertEquals(name.isEmpty(), dialog.isShowing());
	}
}
