/*
 * Static helpers a test calls in order: fresh first, to clear process-wide singletons and start
 * StandInServer, locate for a GPS fix, then open, next, run and until, which step the main looper
 * while real time passes so background threads keep working. heldBack queues BackgroundExecutor
 * work until its steps end, and firstLaunch runs the splash's loading without opening the next
 * screen.
 */
package com.calvatra.openparis.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.calvatra.openparis.android.ui.activity.SplashScreenActivity_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/**
 * Test helper: the device and the app's process state that outlive one Robolectric test.
 */
public final class TestApp {

	/**
	 * Class names under the app package whose static instance_ field fresh clears; a class with
	 * such a field that is not listed keeps its instance across tests.
	 */
	private static final String[] SINGLETONS = { "persistence.dao.database.AllStationsDAO_",
			"persistence.dao.database.AutoStationDAO_", "persistence.dao.database.BikeStationDAO_",
			"persistence.dao.database.ContractDAO_", "persistence.dao.database.FavoriteStationDAO_",
			"persistence.dao.database.LineRouteDAO_", "persistence.dao.database.LineStationDAO_",
			"persistence.dao.database.ProfileDAO_", "persistence.dao.database.ReferencePointDAO_",
			"utils.BitmapMarkerHolder_" };

	private TestApp() {
	}

	/**
	 * A new process for this test: the singleton beans and the event bus would otherwise keep an earlier test's
	 * application, database and activities. Also starts the stand-in server.
	 */
	public static Application fresh() throws Exception {
		for (String name : SINGLETONS) {
			// The fields are static, so set takes null as the object.
			field(Class.forName("com.calvatra.openparis.android." + name), "instance_").set(null, null);
		}
		// EventBus.getDefault builds a new bus when defaultInstance is null, so subscribers from
		// earlier tests are dropped.
		field(EventBus.class, "defaultInstance").set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// The server listens on the port of the app's root URL resource; a URL without a port
		// gives -1.
		StandInServer.start(Uri.parse(app.getString(R.string.jcdecauxRootUrl)).getPort());
		return app;
	}

	/** The static field, made accessible. */
	public static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Gives the device a GPS fix. */
	public static void locate(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Lets the main looper and the background threads run for the given time. */
	public static void run(long millis) throws InterruptedException {
		// Advances the main looper in 10 ms steps and sleeps as long, so main-thread work and real
		// background threads progress together: run(500) makes about 50 steps.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Runs the app until the condition holds; fails after 30 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls in 20 ms runs; the final assert rechecks, so a condition met on the last step
		// still passes.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			run(20);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Steps a test takes, which may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Takes the steps with the app's background work held back, then lets that work run. */
	public static void heldBack(Steps steps) throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		BackgroundExecutor.setExecutor(held::add);
		try {
			steps.run();
		} finally {
			// In finally so held work always runs, even when the steps throw; a new cached pool
			// replaces whatever executor was set before.
			Executor pool = Executors.newCachedThreadPool();
			BackgroundExecutor.setExecutor(pool);
			held.forEach(pool::execute);
		}
	}

	/** Runs the app until it starts its next screen, and returns that screen's intent. */
	public static Intent next() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek leaves the intent queued for getNextStartedActivity to take.
		until(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	/** Opens the screen the intent names, as Android does once the app has started it. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name its component explicitly; setup runs create, start, resume and
		// makes the activity visible.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/**
	 * The first launch's loading, run by the splash screen until it has finished loading and handed over to the next
	 * screen (in either order), which is not opened.
	 */
	public static void firstLaunch() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Both conditions are awaited since the splash may finish before or after starting the
		// next screen; clearing keeps a later next from returning that intent.
		until(() -> splash.isFinishing() && app.peekNextStartedActivity() != null);
		app.clearNextStartedActivities();
	}
}
