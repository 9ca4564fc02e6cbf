/*
 * One test method drives the launch: TestApp.fresh resets process state, TestApp.locate sets a
 * fix, and the launcher intent opens the splash. TestApp.next waits for the screen the splash
 * starts; for the tutorial the run pages through, skips, hands its result to the splash and waits
 * again. Each activity goes through open, which runs the looper briefly and calls show, so
 * pictures are numbered in opening order. The map's markers are printed last.
 */
package com.calvatra.openparis.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.ui.fragment.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import pl.mg6.android.maps.extensions.Marker;

/**
 * The start: runs the app from its launcher activity on the Robolectric host, as a device would, with the stand-in
 * server up and the device in Paris. Not a test: run it with `mvn test -Dtest=AppStart`. For each screen it reaches
 * it prints what the screen shows and writes target/screens/<n>-<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Pre-incremented in show, so numbering starts at 1.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		// fresh comes before any activity is built, so singletons and the bus are recreated for
		// this run.
		TestApp.fresh();
		TestApp.locate(48.8534, 2.3688);

		Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent intent = TestApp.next();
		if (intent.getComponent().getClassName().endsWith("TutorialActivity_")) {
			// The tutorial shows when loading lasts longer than the splash's minimum time; the user pages to its end.
			Activity tutorial = open(intent);
			// Three clicks on next, each followed by 500 ms of looper and background time.
			for (int page = 0; page < 3; page++) {
				tutorial.findViewById(R.id.tutorialNextButton).performClick();
				TestApp.run(500);
			}
			show(tutorial);
			tutorial.findViewById(R.id.tutorialSkipButton).performClick();
			// The two activities were built separately, so the splash gets the tutorial's result
			// by hand; nothing is passed unless the result is RESULT_OK.
			if (shadowOf(tutorial).getResultCode() == Activity.RESULT_OK) {
				shadowOf(splash).receiveResult(intent, Activity.RESULT_OK, null);
			}
			intent = TestApp.next();
		}
		Activity main = open(intent);
		TestApp.run(3000);
		show(main);
		// The cast fails unless R.id.mapFragment in the main activity is a MapFragment.
		MapFragment map = (MapFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		for (Marker marker : map.getExtendedMap().getMarkers()) {
			Object data = marker.getData();
			// Stations print class, id and name; any other marker data, null included, prints
			// through String.valueOf.
			String what = data instanceof Station ? data.getClass().getSimpleName() + " " + ((Station) data).getId() + " "
					+ ((Station) data).getName() : String.valueOf(data);
			System.out.println("  marker at " + marker.getPosition().latitude + "," + marker.getPosition().longitude
					+ (marker.isVisible() ? " (shown) " : " (hidden) ") + what);
		}
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = TestApp.open(intent);
		TestApp.run(300);
		show(activity);
		return activity;
	}

	/** Prints the texts on the screen and writes its picture. */
	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = ++screens + "-" + activity.getClass().getSimpleName();
		System.out.println("== screen " + name);
		print(root);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Math.max keeps the bitmap at least 1x1, since a view not laid out has zero width or
		// height and createBitmap rejects zero.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens on first use, relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View view) {
		// Hidden or gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
