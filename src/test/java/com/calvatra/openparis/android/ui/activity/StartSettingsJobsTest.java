/*
 * Robolectric tests of the settings screen and what it opens: the preference list reached from the
 * map's about button, the team dialog, the version easter egg, the website menu item, the licences
 * page and the tutorial replay. setUp opens the settings through TestApp.open. tap finds a
 * preference by its title in the fragment's list, clicks it and idles the main looper so that any
 * activity it starts is recorded. next reads that started intent from the application's shadow.
 */
package com.calvatra.openparis.android.ui.activity;

import static com.calvatra.openparis.android.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.ui.component.EasterEggView;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

/** Tutorial replay, settings, team, version and easter egg, website, licences. */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsJobsTest {

	private Application app;
	/**
	 * The first test replaces this with the instance opened from the map.
	 */
	private Activity settings;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		settings = open(new Intent(app, SettingsActivity_.class));
	}

	/** Taps the preference with the given title in the settings list. */
	private void tap(int title) {
		ListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			if (app.getString(title).equals(((Preference) list.getItemAtPosition(i)).getTitle())) {
				// performItemClick needs a row view, so one is built from the adapter for the
				// matched position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Failing here makes a renamed or removed preference show up at once, not as a later null
		// intent.
		fail("no preference " + app.getString(title));
	}

	/** The fragment's list: PreferenceActivity's own (empty) header list has the same id. */
	private ListView list() {
		return settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theAboutButtonOfTheMapOpensTheSettings() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.aboutButton).performClick();
		Intent intent = next();
		assertEquals(SettingsActivity_.class.getName(), intent.getComponent().getClassName());
		settings = open(intent);
		ListView list = list();
		int[] titles = { R.string.team, R.string.tutorial, R.string.version, R.string.licenses };
		assertEquals(titles.length, list.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(app.getString(titles[i]), ((Preference) list.getItemAtPosition(i)).getTitle());
		}
	}

	@Test
	public void choosingADeveloperOpensThatDevelopersPage() {
		tap(R.string.team);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = next();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(app.getResources().getStringArray(R.array.developers_url)[1], intent.getDataString());
	}

	@Test
	public void threeQuickTapsOnTheVersionPlayTheEasterEgg() throws Exception {
		ListView list = list();
		// The version row at position 2 shows the package's versionName as its summary.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				((Preference) list.getItemAtPosition(2)).getSummary());
		tap(R.string.version);
		tap(R.string.version);
		// Two taps leave no popup; the third shows it.
		assertEquals(null, shadowOf(app).getLatestPopupWindow());
		tap(R.string.version);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView() instanceof EasterEggView);
		// Still showing after 2 seconds but gone after 30 more, so the popup closes itself
		// somewhere in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(popup.isShowing());
	}

	@Test
	public void theActionBarItemOpensTheCompanyWebsite() throws Exception {
		for (Activity activity : new Activity[] { settings, open(new Intent(app, LicensesActivity_.class)) }) {
			shadowOf(activity).clickMenuItem(R.id.action_ebiz_website);
			Intent intent = next();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(app.getString(R.string.ebizUrl), intent.getDataString());
		}
	}

	@Test
	public void theLicencesEntryShowsTheLicencesWithTodaysDate() throws Exception {
		// The platform's licence text goes in as it is, dollar signs and backslashes included.
		GooglePlayServicesUtil.setOpenSourceSoftwareLicenseInfo("Costs $0, see C:\\licences");
		try {
			tap(R.string.licenses);
			LicensesActivity licenses = (LicensesActivity) open(next());
			String page = shadowOf(licenses.licensesWebview).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains(DateFormat.getDateInstance(DateFormat.LONG).format(new Date())));
			// The {date} placeholder in the page must be replaced, not left as it is.
			assertFalse(page.contains("{date}"));
			assertTrue(page, page.contains("<pre>Costs $0, see C:\\licences</pre>"));
		} finally {
			// The licence text is static, so it is cleared for later tests.
			GooglePlayServicesUtil.setOpenSourceSoftwareLicenseInfo(null);
		}
	}

	@Test
	public void theTutorialReplayClosesBackToTheSettings() throws Exception {
		tap(R.string.tutorial);
		TutorialActivity tutorial = (TutorialActivity) open(next());
		assertEquals(View.VISIBLE, tutorial.tutorialCloseButton.getVisibility());
		// Three Next taps from page 0 reach the last page, page 3; in a replay, skip stays hidden
		// and close is shown instead.
		for (int page = 0; page < 3; page++) {
			tutorial.tutorialNextButton.performClick();
		}
		assertEquals(3, tutorial.tutorialPager.getCurrentItem());
		assertEquals(View.GONE, tutorial.tutorialSkipButton.getVisibility());
		// Close finishes only the tutorial: the settings stay open and no activity is started.
		tutorial.tutorialCloseButton.performClick();
		assertTrue(tutorial.isFinishing());
		assertFalse(settings.isFinishing());
		assertEquals(null, next());
	}
}
