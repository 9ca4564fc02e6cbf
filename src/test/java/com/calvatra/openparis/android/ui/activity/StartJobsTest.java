/*
 * Robolectric tests of the app's start-up: the splash as the launcher opens it, its Play Services
 * checks, the first-launch loading into the databases, the hand-off to the tutorial or the map, a
 * database version change that restarts the app, and crash reporting setup. setUp wraps the
 * annotation library's static background executor so that a test which assigns `held` has
 * background work queued until release() hands it to the real executor. tearDown puts the original
 * executor back. awaitLoaded waits for the splash to finish, and rows then counts a table in
 * openparis.db, so tests check the loaded data only after loading has ended.
 */
package com.calvatra.openparis.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.calvatra.openparis.android.MyApplication;
import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.utils.ApplicationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.viewpagerindicator.LinePageIndicator;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** Start, first-launch loading, tutorial, database version change, release-only reporting. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private Application app;
	private OpenParisPrefs_ prefs;
	/**
	 * The executor first installed in BackgroundExecutor, kept so that released work and tearDown
	 * can use it.
	 */
	private Executor executor;
	/** Background work held back while set, so a test decides when the first-launch loading runs. */
	private List<Runnable> held;

	@Before
	public void setUp() throws Exception {
		app = TestApp.fresh();
		prefs = new OpenParisPrefs_(app);
		// Read through reflection before setExecutor overwrites the static field, because nothing
		// else gives the original back.
		executor = (Executor) TestApp.field(BackgroundExecutor.class, "executor").get(null);
		// The wrapper checks held on every submit, not once, so a test can switch holding on later
		// by assigning a list, and release can switch it off.
		BackgroundExecutor.setExecutor(r -> {
			if (held != null) {
				held.add(r);
			} else {
				executor.execute(r);
			}
		});
	}

	@After
	public void tearDown() {
		BackgroundExecutor.setExecutor(executor);
	}

	/**
	 * Clears held before running the queued work, so anything that work submits goes straight to
	 * the real executor instead of into a list that nobody drains. Submission order is kept. It
	 * needs a prior held list, or forEach throws NullPointerException.
	 */
	private void release() {
		List<Runnable> work = held;
		held = null;
		work.forEach(executor::execute);
	}

	/** The splash as the launcher opens it. */
	private SplashScreenActivity splash() {
		// Asserting the launcher entry is the generated splash subclass makes the tests exercise
		// what the manifest actually launches.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreenActivity_.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreenActivity_.class, launch).setup().get();
	}

	/** Runs until the first-launch loading has ended: the splash then finishes. */
	private void awaitLoaded(Activity splash) throws InterruptedException {
		TestApp.until(splash::isFinishing);
		TestApp.run(100);
	}

	private long rows(String table) {
		// Each call opens and closes its own read-only connection, so a count reflects the file as
		// it is at that moment.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("openparis.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.queryNumEntries(db, table);
		}
	}

	@Test
	public void missingPlayServicesShowTheErrorDialogOrCloseTheSplash() {
		try {
			// The status is static, so the finally block below must reset it or later tests would
			// see a missing service.
			GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_MISSING);
			SplashScreenActivity splash = splash();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(View.INVISIBLE, splash.loadingLayout.getVisibility());
			dialog.dismiss();
			// Idling the main looper runs the dialog's dismiss handling, which is what finishes
			// the splash.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(splash.isFinishing());
			// The result for request code 1001 with RESULT_CANCELED must produce the Play Services
			// error toast.
			shadowOf(splash).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
			assertEquals(app.getString(R.string.googlePlayServicesError), ShadowToast.getTextOfLatestToast());

			// A second status value takes the other branch: the not-supported toast and the splash
			// finishing.
			GooglePlayServicesUtil.setStatus(9);
			splash = splash();
			assertEquals(app.getString(R.string.deviceNotSupported), ShadowToast.getTextOfLatestToast());
			assertTrue(splash.isFinishing());
		} finally {
			GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
		}
	}

	@Test
	public void firstLaunchLoadsEverythingInOrderThenTheSecondStartGoesToTheMap() throws Exception {
		TestApp.locate(45.76, 4.835); // Lyon: its contract is the nearest
		// Holding is switched on before the splash starts, so the loading queued at launch waits
		// until the text listener is attached and no early message is missed.
		held = new ArrayList<>();
		SplashScreenActivity splash = splash();
		List<String> texts = new ArrayList<>();
		splash.loadingTextView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		release();
		awaitLoaded(splash);
		assertEquals(View.VISIBLE, splash.loadingLayout.getVisibility());
		List<String> expected = new ArrayList<>();
		for (int id : new int[] { R.string.loadingBikes, R.string.loadingAutos, R.string.loadingLines,
				R.string.loadingRoutes, R.string.loadingSchedules, R.string.loadingProfiles }) {
			expected.add(app.getString(id));
		}
		// The six messages in exactly this order show that the loading steps run one after
		// another, each changing the text once.
		assertEquals(expected, texts);
		assertEquals("Lyon", prefs.currentContract().get());
		assertEquals(3, rows("bike_station"));
		for (String table : Arrays.asList("auto_station", "line_station", "line_route")) {
			assertTrue(table, rows(table) > 0);
		}
		assertEquals(3, rows("profile"));
		assertTrue(app.getDatabasePath("line_stations_schedules.db").length() > 0);
		assertFalse(prefs.isFirstLaunch().get());
		TestApp.next(); // the first splash's own hand-off, tutorial or map depending on how long loading took

		// On the second start the first-launch flag is false, so the splash goes straight to the
		// map and its loading layout stays invisible.
		splash = splash();
		assertEquals(MainActivity_.class.getName(), TestApp.next().getComponent().getClassName());
		assertEquals(View.INVISIBLE, splash.loadingLayout.getVisibility());
		TestApp.until(splash::isFinishing);
	}

	/** The splash hands the tutorial over while loading (held back here) outlasts its minimum time. */
	private TutorialActivity tutorialOnLastPage(SplashScreenActivity splash, Intent intent) {
		assertEquals(TutorialActivity_.class.getName(), intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity_.class, intent).setup().get();
		assertEquals(4, tutorial.tutorialPager.getAdapter().getCount());
		assertTrue(tutorial.tutorialPagerIndicator instanceof LinePageIndicator);
		assertFalse(tutorial.tutorialPrevButton.isEnabled());
		// On pages 0 to 2 skip stays hidden, and each Next moves one page on, so the loop ends on
		// page 3.
		for (int page = 1; page < 4; page++) {
			assertEquals(View.GONE, tutorial.tutorialSkipButton.getVisibility());
			tutorial.tutorialNextButton.performClick();
			assertEquals(page, tutorial.tutorialPager.getCurrentItem());
		}
		// Prev then Next checks both directions and returns to the last page, where Next is
		// disabled and skip appears.
		tutorial.tutorialPrevButton.performClick();
		assertEquals(2, tutorial.tutorialPager.getCurrentItem());
		tutorial.tutorialNextButton.performClick();
		assertFalse(tutorial.tutorialNextButton.isEnabled());
		assertEquals(View.VISIBLE, tutorial.tutorialSkipButton.getVisibility());
		// The splash must still be alive to take the tutorial's result.
		assertFalse(splash.isFinishing());
		return tutorial;
	}

	@Test
	public void skipOnTheTutorialOpensTheMapWhenLoadingEnds() throws Exception {
		held = new ArrayList<>();
		SplashScreenActivity splash = splash();
		Intent intent = TestApp.next();
		TutorialActivity tutorial = tutorialOnLastPage(splash, intent);
		tutorial.tutorialSkipButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertTrue(tutorial.isFinishing());
		// The tutorial's result is delivered to the splash by hand, as the system would after it
		// finishes.
		shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null);
		// Here the tutorial result arrives before any loading has run, so the map must start only
		// once the held work is released.
		release();
		assertEquals(MainActivity_.class.getName(), TestApp.next().getComponent().getClassName());
		// The splash's own thread finishes it right after starting the map.
		TestApp.until(splash::isFinishing);
	}

	@Test
	public void skipOnTheTutorialOpensTheMapAtOnceWhenLoadingHasEnded() throws Exception {
		held = new ArrayList<>();
		SplashScreenActivity splash = splash();
		TutorialActivity tutorial = tutorialOnLastPage(splash, TestApp.next());
		release();
		awaitLoaded(splash);
		// Loading has ended but the tutorial is still up, so nothing may have started yet; skip
		// then starts the map from the tutorial itself.
		assertNull(shadowOf(app).getNextStartedActivity());
		tutorial.tutorialSkipButton.performClick();
		assertEquals(MainActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void aNewDatabaseVersionOpenedInTheBackgroundWipesTheTablesAndRestartsTheApp() throws Exception {
		TestApp.locate(48.8534, 2.3688);
		TestApp.firstLaunch();
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Waits for a station marker on the map, so the first-launch data is loaded and shown
		// before the version is changed.
		TestApp.until(() -> MapJobsTest.marker(main, "4008") != null);
		TestApp.run(500);
		long bikes = rows("bike_station");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("openparis.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Writing a different schema version behind the app's back makes the next open of the
		// database take the version-change path.
		db.setVersion(4);
		db.close();
		// The search screen's loader is the first to open the database, on its own thread.
		main.searchBox.performClick();
		Intent search = TestApp.next();
		assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
		Robolectric.buildActivity(SearchActivity_.class, search).setup();
		// The restart must target the launcher component with CLEAR_TOP, show the toast, finish
		// the map and set the first-launch flag again.
		Intent restart = TestApp.next();
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
				restart.getComponent());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(app.getString(R.string.databaseUpdated), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertTrue(prefs.isFirstLaunch().get());

		awaitLoaded(Robolectric.buildActivity(SplashScreenActivity_.class, restart).setup().get());
		// The same bike count after the reload shows the tables were wiped and refilled rather
		// than added to.
		assertEquals(bikes, rows("bike_station"));
		assertEquals(3, rows("profile"));
		assertFalse(prefs.isFirstLaunch().get());
	}

	@Test
	public void crashReportingStartsOnlyWhenTheAppIsNotDebuggable() throws Exception {
		MyApplication application = (MyApplication) app;
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler none = (t, e) -> {
		};
		try {
			// Robolectric reads the manifest, which does not set android:debuggable.
			assertFalse(ApplicationUtils.isDebuggable(app));
			for (boolean debuggable : new boolean[] { true, false }) {
				// Clearing ACRA's static application and singleton lets each round initialise
				// reporting again, as on a real start.
				TestApp.field(ACRA.class, "mApplication").set(null, null);
				TestApp.field(ACRA.class, "errorReporterSingleton").set(null, null);
				// A do-nothing handler acts as a marker: a debuggable start must leave it in
				// place, and a release start must replace it with ACRA's ErrorReporter.
				Thread.setDefaultUncaughtExceptionHandler(none);
				ApplicationInfo info = app.getApplicationInfo();
				info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE
						: info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
				application.onCreate();
				assertEquals(debuggable, Thread.getDefaultUncaughtExceptionHandler() == none);
				assertEquals(!debuggable, Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
			}
			assertNotNull(ACRA.getErrorReporter());
		} finally {
			// Restores the runner's own handler so later tests do not inherit the marker or ACRA.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
