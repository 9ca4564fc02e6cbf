/*
 * Shows the splash screen, checks for Google Play services, and then runs two tasks at once. A
 * timer opens the tutorial after one second on first launch, or the main screen otherwise. On
 * first launch only, a background import fills the database from the bike station service, bundled
 * JSON assets and a bundled database file, while the loading label animates. When the import is
 * done it clears the first-launch preference. It then opens the main screen itself if the tutorial
 * has already returned RESULT_OK through onActivityResult; otherwise it posts a sticky
 * StationLoadedEvent for the tutorial and closes.
 */
package com.calvatra.openparis.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AutoStationService;
import com.calvatra.openparis.android.service.BikeStationService;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.LineRouteService;
import com.calvatra.openparis.android.service.LineStationService;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.ui.event.StationLoadedEvent;
import com.calvatra.openparis.android.utils.ApplicationUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Trace;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Splash screen activity.
 * <p/>
 * On first launch, loads bike, autolib and line stations and inserts them in
 * the database.
 */
@EActivity(R.layout.activity_splashscreen)
public class SplashScreenActivity extends Activity {

  /** Minimum elapsed time. */
  private static final int MIN_TIME = 1;

  /**
   * Request code passed to the Play services error dialog; a cancelled result with this code
   * closes the activity in onActivityResult.
   */
  private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

  /**
   * Request code for the tutorial; only a RESULT_OK reply with this code sets tutorialFinished.
   */
  private static final int TUTORIAL_REQUEST_CODE = 1;
  /**
   * Static single-thread scheduler that runs the one-second splash timer off the UI thread; it is
   * shared by every instance of this activity.
   */
  private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  @Bean
  AutoStationService autoStationService;

  @Bean
  BikeStationService bikeStationService;

  @Pref
  OpenParisPrefs_ prefs;

  @Bean
  FavoriteStationService favoriteStationService;

  @Bean
  LineStationService lineStationService;

  @Bean
  LineRouteService lineRouteService;

  @Bean
  ProfileService profileService;

  @ViewById
  LinearLayout loadingLayout;

  @ViewById
  TextView loadingTextView;

  /**
   * Frames of the loading animation, filled in the constructor; updateLoadingImageRunnable indexes
   * this list, so it must not be empty.
   */
  private List<Integer> loadingImagesResource = new ArrayList<>();

  /**
   * Created with the activity on the UI thread, so the animation frames posted to it run there.
   */
  private Handler handler = new Handler();

  // Set on the UI thread and read by retrieveStations in the background.
  private volatile boolean tutorialFinished;

  /**
   * Shows one frame and reposts itself every 500 ms until onDestroy removes it. With the four
   * frames added in the constructor, positions go 0, 1, 2, 3 and back to 0, so the label shows
   * block_1, block_2, block_3, block_0 and repeats, one full cycle every two seconds.
   */
  private Runnable updateLoadingImageRunnable = new Runnable() {

    int imagePosition = 0;

    @Override
    public void run() {
      loadingTextView.setBackgroundResource(loadingImagesResource.get(imagePosition));

      // Wraps after the last index (size - 1, which is 3 here) so the next get never runs past the
      // end of the list.
      if (imagePosition >= loadingImagesResource.size() - 1) {
        imagePosition = 0;
      } else {
        ++imagePosition;
      }

      handler.postDelayed(updateLoadingImageRunnable, 500);
    }
  };

  public SplashScreenActivity() {
    super();

    loadingImagesResource.add(R.drawable.loading_block_1);
    loadingImagesResource.add(R.drawable.loading_block_2);
    loadingImagesResource.add(R.drawable.loading_block_3);
    loadingImagesResource.add(R.drawable.loading_block_0);
  }

  @AfterViews
  void afterViews() {
    // When Play services are missing, neither the timer nor the import starts; checkPlayServices
    // has already shown a dialog or finished the activity.
    if (checkPlayServices()) {
      calculateElapsedTime();
      retrieveStations();
    }
  }

  /**
   * Returns true only when Play services report SUCCESS. A recoverable status shows the platform's
   * fix-up dialog; any other status shows a toast and finishes. Both of those cases return false.
   */
  private boolean checkPlayServices() {
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (status != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
        showErrorDialog(status);
      } else {
        Toast.makeText(this, getString(R.string.deviceNotSupported), Toast.LENGTH_LONG).show();
        finish();
      }
      return false;
    }
    return true;
  }

  private void showErrorDialog(int code) {
    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);

    // Closing the dialog in any way finishes the splash screen, since neither the timer nor the
    // import was started.
    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        finish();
      }
    });

    errorDialog.show();
  }

  /**
   * Waits the minimum time on the splash screen, then starts the tutorial
   * activity on first launch or the main activity otherwise.
   */
  private void calculateElapsedTime() {
    Runnable task = new Runnable() {

      @Override
      public void run() {
        LogWrapper.info(SplashScreenActivity.class, "The min time passed on the splash screen is elapsed.");
        // The preference is read when the timer fires, not when it was scheduled, so if the import
        // has already cleared it within that second, the main screen opens instead of the
        // tutorial.
        if (prefs.isFirstLaunch().get()) {
          startTutorialActivity();
        } else {
          startMainActivity();
        }
      }
    };

    // MIN_TIME is in seconds, so the task fires one second after afterViews.
    executor.schedule(task, MIN_TIME, TimeUnit.SECONDS);
  }

  /**
   * On first launch, inserts stations, routes, schedules and profiles into the
   * database in a background process.
   */
  @Background
  @Trace
  protected void retrieveStations() {
    // On later launches this does nothing, and the timer alone leaves the splash screen.
    if (prefs.isFirstLaunch().get()) {
      LogWrapper.debug(getClass(), "Insert all json datas into the database.");
      // Called from the background thread; @UiThread posts it to the UI thread, as it does for
      // every updateLoadingText call below.
      showAndAnimateLoadingLayout();
      // The steps run one after another on this background thread, so the loading label always
      // names the step in progress.
      retrieveBikeStations();
      retrieveAutoStations();
      retrieveLineStations();
      retrieveLineRoutes();
      loadLineStationsSchedules();
      initProfiles();
      LogWrapper.debug(getClass(), "All json datas inserted into the database.");
      // Each step catches its own IOException, so this line is reached even when a step logged a
      // failure; once the flag is cleared, the import does not run on later launches.
      prefs.edit().isFirstLaunch().put(false).apply();

      // If the tutorial has already returned RESULT_OK, nothing else will open the main screen, so
      // it is started here. Otherwise the tutorial is still open: the sticky event tells it the
      // import is done, and this activity closes, leaving the tutorial on top.
      if (tutorialFinished) {
        startMainActivity();
      } else {
        launchStationLoadedEvent();
      }
    }
  }

  @UiThread
  protected void showAndAnimateLoadingLayout() {
    loadingLayout.setVisibility(View.VISIBLE);
    // Loading text animation
    handler.post(updateLoadingImageRunnable);
  }

  /**
   * Retrieves bikes stations.
   */
  private void retrieveBikeStations() {

    // Both Jackson exceptions extend IOException, so they are caught before it; any failure is
    // only logged or printed, and the import goes on to the next step.
    try {
      updateLoadingText(getString(R.string.loadingBikes));
      String currentCity = prefs.currentContract().get();
      // Stations are fetched through the bike station service for the city stored in the
      // currentContract preference, then written through the same service.
      Collection<BikeStation> bikeStationsList = bikeStationService.synchroAllStationsDetails(currentCity, true);
      bikeStationService.createStations(bikeStationsList);

    } catch (JsonParseException e) {
      LogWrapper.error(getClass(), "An error occur during the Json parsing.", e);
    } catch (JsonMappingException e) {
      LogWrapper.error(getClass(), "An error occur during the Json mapping.", e);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @UiThread
  protected void updateLoadingText(String message) {
    loadingTextView.setText(message);
  }

  /**
   * Retrieves autolib stations.
   */
  private void retrieveAutoStations() {
    try {
      updateLoadingText(getString(R.string.loadingAutos));
      // Parsed as a JSON array of AutoStation; a missing asset or unreadable JSON both end in the
      // warning below, and no autolib stations are stored.
      InputStream autoStationsInputStream = getAssets().open("autolib.json");
      Collection<AutoStation> autoStations = getMapper().readValue(autoStationsInputStream,
          new TypeReference<Collection<AutoStation>>() {
          });

      autoStationService.createStations(autoStations);
    } catch (IOException e) {
      LogWrapper.warning(getClass(), "Unable to find file 'autolib.json'.");
    }
  }

  /**
   * Retrieves RATP stations.
   */
  private void retrieveLineStations() {

    try {

      updateLoadingText(getString(R.string.loadingLines));
      InputStream lineStationsInputStream = getAssets().open("ratp_stops_with_routes.json");
      Collection<LineStation> lineStations = getMapper().readValue(lineStationsInputStream,
          new TypeReference<Collection<LineStation>>() {
          });

      lineStationService.createStations(lineStations);
    } catch (IOException e) {
      LogWrapper.warning(getClass(), "Unable to find file 'ratp_stops_with_routes.json'.");
    }
  }

  /**
   * Retrieves RATP lines route.
   */
  private void retrieveLineRoutes() {

    try {

      updateLoadingText(getString(R.string.loadingRoutes));
      InputStream lineRoutesInputStream = getAssets().open("lines_route.json");
      // Jackson builds an ArrayList for an abstract Collection target by default, which is why the
      // result can be assigned to a List and grown by addAll below.
      List<LineRoute> linesRoute = getMapper().readValue(lineRoutesInputStream,
          new TypeReference<Collection<LineRoute>>() {
          });

      InputStream busLineRoutesInputStream = getAssets().open("bus_lines_route.json");
      List<LineRoute> busLinesRoute = getMapper().readValue(busLineRoutesInputStream,
          new TypeReference<Collection<LineRoute>>() {
          });

      // The bus routes are appended to the first list so that one call stores both; if either file
      // fails, neither list is stored.
      linesRoute.addAll(busLinesRoute);

      lineRouteService.createLinesRoute(linesRoute);

    } catch (IOException e) {
      LogWrapper.warning(getClass(), "Unable to find files 'lines_route.json' or 'bus_lines_route.json'.");
    }
  }

  /**
   * Copies the line stations schedules database from the assets into the
   * application databases directory.
   */
  @SuppressLint("SdCardPath")
  private void loadLineStationsSchedules() {

    try {

      updateLoadingText(getString(R.string.loadingSchedules));
      String dbName = "line_stations_schedules.db";
      InputStream inputStream = getAssets().open(dbName);
      // The app's databases directory (/data/data/<package>/databases/ on a device), where
      // LineStationsSchedulesDbHelper opens it. If it cannot be written, the warning below is logged.
      String outFileName = getDatabasePath(dbName).getPath();
      // FileOutputStream creates or overwrites the target, so the copy replaces any earlier file
      // with this name.
      OutputStream outputStream = new FileOutputStream(outFileName);

      // write the inputStream to the outputStream
      byte[] buffer = new byte[1024];
      int length;

      // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
      // just read, because the last chunk can be shorter than 1024.
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
      }

      outputStream.flush();
      outputStream.close();
      inputStream.close();
    } catch (IOException e) {
      LogWrapper.warning(getClass(), "Unable to find files 'line_stations_schedules.db'.");
    }
  }

  /**
   * Stores three default profiles named from string resources: bus with 16 routes, subway with 16
   * and tram with 4, each built with false as its third argument.
   */
  private void initProfiles() {
    updateLoadingText(getString(R.string.loadingProfiles));
    ArrayList<Profile> profiles = new ArrayList<Profile>();
    ArrayList<String> routes1 = new ArrayList<String>();
    routes1.add("BUS 21");
    routes1.add("BUS 22");
    routes1.add("BUS 24");
    routes1.add("BUS 28");
    routes1.add("BUS 29");
    routes1.add("BUS 32");
    routes1.add("BUS 38");
    routes1.add("BUS 46");
    routes1.add("BUS 53");
    routes1.add("BUS 56");
    routes1.add("BUS 57");
    routes1.add("BUS 60");
    routes1.add("BUS 61");
    routes1.add("BUS 62");
    routes1.add("BUS 72");
    routes1.add("BUS 74");
    profiles.add(new Profile(getString(R.string.bus), routes1, false));

    ArrayList<String> routes2 = new ArrayList<String>();
    routes2.add("M 1");
    routes2.add("M 2");
    routes2.add("M 3");
    routes2.add("M 3b");
    routes2.add("M 4");
    routes2.add("M 5");
    routes2.add("M 6");
    routes2.add("M 7");
    routes2.add("M 7b");
    routes2.add("M 8");
    routes2.add("M 9");
    routes2.add("M 10");
    routes2.add("M 11");
    routes2.add("M 12");
    routes2.add("M 13");
    routes2.add("M 14");
    profiles.add(new Profile(getString(R.string.subway), routes2, false));

    ArrayList<String> routes3 = new ArrayList<String>();
    routes3.add("T T1");
    routes3.add("T T2");
    routes3.add("T T3");
    routes3.add("T T3a");
    profiles.add(new Profile(getString(R.string.tram), routes3, false));

    profileService.addAll(profiles);
  }

  /**
   * Starts the tutorial activity.
   */
  private void startTutorialActivity() {
    // Started for a result so that onActivityResult learns when the user leaves the tutorial with
    // RESULT_OK; this activity stays open beneath it.
    TutorialActivity_.intent(this).startForResult(TUTORIAL_REQUEST_CODE);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Starts the main activity.
   */
  private void startMainActivity() {
    // finish removes the splash screen from the back stack; the call after it replaces the default
    // transition with a fade.
    MainActivity_.intent(this).start();
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  private void launchStationLoadedEvent() {
    // Sticky, so the tutorial also receives it after a recreation that re-registers it;
    // TutorialActivity removes the event once it has handled it.
    EventBus.getDefault().postSticky(new StationLoadedEvent());
    finish();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBackPressed() {
    // Does nothing
    return;
  }

  /**
   * Created lazily by getMapper and reused for every JSON asset read during the import.
   */
  private ObjectMapper mapper;

  /**
   * Gets the JSON mapper.
   *
   * @return The JSON mapper.
   */
  private ObjectMapper getMapper() {
    if (mapper == null)
      mapper = new ObjectMapper();

    return mapper;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStart() {
    super.onStart();
    // Analytics tracking is skipped in debuggable builds; onStop uses the same test, so every
    // start call is paired with a stop call.
    if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
      EasyTracker.getInstance().activityStart(this);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
      EasyTracker.getInstance().activityStop(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the self-reposting animation; otherwise the handler would go on holding the runnable,
    // and through it this activity, after destruction.
    handler.removeCallbacks(updateLoadingImageRunnable);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case TUTORIAL_REQUEST_CODE:
      if (resultCode == RESULT_OK) {
        // Read later by the background import to decide whether to open the main screen itself; a
        // tutorial closed without RESULT_OK leaves this false.
        tutorialFinished = true;
      }
      break;
    case REQUEST_CODE_RECOVER_PLAY_SERVICES:
      // Only a cancelled recovery closes the app here; other results leave the splash screen as it
      // is.
      if (resultCode == RESULT_CANCELED) {
        Toast.makeText(this, getString(R.string.googlePlayServicesError), Toast.LENGTH_SHORT).show();
        finish();
      }
      break;

    default:
      super.onActivityResult(requestCode, resultCode, data);
      break;
    }
  }

}
