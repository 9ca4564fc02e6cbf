/*
 * Prepares SplashScreenActivity. Before super.onCreate it sets the preferences and six service
 * singletons. After the splash layout is set, it binds the loading views, runs each service's view
 * step and then calls afterViews. Station retrieval runs on BackgroundExecutor and is timed and
 * logged when INFO logging is on for the SplashScreenActivity tag. The two loading-screen methods
 * are posted to the main thread, so they may be called from the worker thread that runs
 * retrieveStations. Back-key handling for old platforms and IntentBuilder_ work as in the other
 * activities.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AutoStationService_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.LineRouteService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class SplashScreenActivity_
    extends SplashScreenActivity
{

    /**
     * Bound to the main looper because the activity is built on the main thread; both UI methods
     * post through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the services and preferences exist by the time the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the setContentView override, which binds loadingLayout and loadingTextView
        // before afterViews runs.
        setContentView(R.layout.activity_splashscreen);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new OpenParisPrefs_(this);
        autoStationService = AutoStationService_.getInstance_(this);
        bikeStationService = BikeStationService_.getInstance_(this);
        favoriteStationService = FavoriteStationService_.getInstance_(this);
        lineStationService = LineStationService_.getInstance_(this);
        lineRouteService = LineRouteService_.getInstance_(this);
        profileService = ProfileService_.getInstance_(this);
    }

    /**
     * afterViews runs last, after the loading views are found and every service has done its own
     * view step. A view absent from the layout leaves its field null.
     */
    private void afterSetContentView_() {
        loadingLayout = ((LinearLayout) findViewById(R.id.loadingLayout));
        loadingTextView = ((TextView) findViewById(R.id.loadingTextView));
        ((AutoStationService_) autoStationService).afterSetContentView_();
        ((BikeStationService_) bikeStationService).afterSetContentView_();
        ((FavoriteStationService_) favoriteStationService).afterSetContentView_();
        ((LineStationService_) lineStationService).afterSetContentView_();
        ((LineRouteService_) lineRouteService).afterSetContentView_();
        ((ProfileService_) profileService).afterSetContentView_();
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform never calls onBackPressed, so a first, non-repeated back
        // press is sent there by hand. super still receives the event.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void showAndAnimateLoadingLayout() {
        // Always posted, even from the main thread, so the animation starts after the current
        // callback. An exception thrown by it is logged, not rethrown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SplashScreenActivity_.super.showAndAnimateLoadingLayout();
                } catch (RuntimeException e) {
                    Log.e("SplashScreenActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void updateLoadingText(final String message) {
        // message is captured at the time of the call and shown later on the main thread. Several
        // calls are shown in the order they were made, because each post is queued behind the one
        // before it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SplashScreenActivity_.super.updateLoadingText(message);
                } catch (RuntimeException e) {
                    Log.e("SplashScreenActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void retrieveStations() {
        // Returns at once, and the stations are fetched on BackgroundExecutor's thread. A
        // RuntimeException there ends the work with only a log entry.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // @Trace: the call is timed and logged on the background thread itself.
                    if (Log.isLoggable("SplashScreenActivity", Log.INFO)) {
                        Log.i("SplashScreenActivity", "Entering [void retrieveStations() ]");
                        long start = System.currentTimeMillis();
                        try {
                            SplashScreenActivity_.super.retrieveStations();
                        } finally {
                            // Because this is in finally, the exit line and its duration are
                            // logged even when the parent throws, before the outer catch logs the
                            // exception. For example, a start of 1000 and an end of 1250 logs a
                            // duration of 250 ms.
                            long duration = (System.currentTimeMillis()-start);
                            Log.i("SplashScreenActivity", ("Exiting [void retrieveStations() ], duration in ms: "+ duration));
                        }
                    } else {
                        SplashScreenActivity_.super.retrieveStations();
                    }
                } catch (RuntimeException e) {
                    Log.e("SplashScreenActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SplashScreenActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * requestCode is used only with an Activity context; any other context starts the screen
         * without a result.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
