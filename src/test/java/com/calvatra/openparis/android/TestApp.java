package com.calvatra.openparis.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.ui.activity.SplashScreenActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/**
 * Test helper: the device and the app's process state that outlive one Robolectric test.
 */
public final class TestApp {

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
			clear(Class.forName("com.calvatra.openparis.android." + name), "instance_");
		}
		clear(EventBus.class, "defaultInstance");
		Application app = RuntimeEnvironment.getApplication();
		StandInServer.start(Uri.parse(app.getString(R.string.jcdecauxRootUrl)).getPort());
		return app;
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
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
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** The first launch's loading, run by the splash screen until it has cleared isFirstLaunch. */
	public static void firstLaunch() throws InterruptedException {
		Robolectric.buildActivity(SplashScreenActivity_.class).setup();
		OpenParisPrefs_ prefs = new OpenParisPrefs_(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3000 && prefs.isFirstLaunch().get(); i++) {
			run(10);
		}
		run(200);
	}
}
