/*
 * Subclass of SearchActivity that fills its fields, binds its views and listeners, and moves
 * selected methods onto the main thread or a background thread. onCreate calls init_ before
 * super.onCreate, so prefs, extras and the services are already set when the parent's onCreate
 * runs. setContentView then triggers afterSetContentView_, which binds views and the list click
 * listener, lets each service bind its own views, and calls afterViews last. UI-facing overrides
 * are posted to handler_, while loading and lookup overrides run through BackgroundExecutor; a
 * RuntimeException inside either kind of runnable is logged and not rethrown. IntentBuilder_
 * builds the launching Intent with the longitude and latitude extras that injectExtras_ reads
 * back.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.GoogleGeoCodeResponse;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AllStationsService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.calvatra.openparis.android.service.ReferencePointService_;
import com.calvatra.openparis.android.ui.adapter.StationAdapter_;
import com.calvatra.openparis.android.ui.component.LoadMoreListView;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

import java.util.List;

public final class SearchActivity_
    extends SearchActivity
{

    /**
     * Handler bound to the Looper of the thread that constructs the activity, normally the main
     * thread; every UI-facing override below posts its work through it.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView, so views are bound and afterViews runs
        // before onCreate returns.
        setContentView(R.layout.activity_search);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new OpenParisPrefs_(this);
        injectExtras_();
        profileService = ProfileService_.getInstance_(this);
        referencePointService = ReferencePointService_.getInstance_(this);
        stationAdapter = StationAdapter_.getInstance_(this);
        allStationsService = AllStationsService_.getInstance_(this);
        favoriteStationService = FavoriteStationService_.getInstance_(this);
    }

    /**
     * Order matters: views are looked up first, then each service gets its own
     * afterSetContentView_, and afterViews comes last, so afterViews can rely on every view and
     * service being bound.
     */
    private void afterSetContentView_() {
        searchListView = ((LoadMoreListView) findViewById(R.id.searchListView));
        searchEditTextProgressBar = ((ProgressBar) findViewById(R.id.searchEditTextProgressBar));
        profileLayout = ((LinearLayout) findViewById(R.id.profileLayout));
        searchEditText = ((EditText) findViewById(R.id.searchEditText));
        {
            // Looks up the same searchListView id as an AdapterView; if the layout lacks it, no
            // click listener is set, and a click forwards only its position to
            // searchListViewItemClicked.
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.searchListView));
            if (view!= null) {
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        searchListViewItemClicked(position);
                    }

                }
                );
            }
        }
        ((ProfileService_) profileService).afterSetContentView_();
        ((ReferencePointService_) referencePointService).afterSetContentView_();
        ((StationAdapter_) stationAdapter).afterSetContentView_();
        ((AllStationsService_) allStationsService).afterSetContentView_();
        ((FavoriteStationService_) favoriteStationService).afterSetContentView_();
        // Because each setContentView overload calls afterSetContentView_, setting the layout a
        // second time rebinds the views and runs afterViews again.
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
        // Before SDK level 5 the framework does not route BACK to onBackPressed, so it is called
        // here, and only for repeat count 0, so a held key fires it once; super.onKeyDown still
        // runs afterwards.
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

    /**
     * Entry point for building the Intent that starts this activity, e.g.
     * intent(ctx).latitude(48.85).longitude(2.35).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        // getExtras returns null for an intent without extras; longitude and latitude then keep
        // their current values.
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("longitude")) {
                try {
                    // A value stored under this key with another type, such as a String, throws
                    // ClassCastException, which is logged, and the field is left unchanged.
                    longitude = ((Double) extras_.get("longitude"));
                } catch (ClassCastException e) {
                    Log.e("SearchActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("latitude")) {
                try {
                    latitude = ((Double) extras_.get("latitude"));
                } catch (ClassCastException e) {
                    Log.e("SearchActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that a replacement intent also updates longitude and latitude.
        injectExtras_();
    }

    @Override
    public void processResult(final GoogleGeoCodeResponse googleGeoCodeResponse, final String address, final ProgressDialog progressDialog) {
        // The parent's processResult runs later on the handler thread; this call returns at once,
        // whatever thread it came from.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.processResult(googleGeoCodeResponse, address, progressDialog);
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onFilterStationsListFinished() {
        // Posted to the handler thread, so listeners may report the end of filtering from any
        // thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.onFilterStationsListFinished();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void afterInit() {
        // The parent's afterInit runs on the handler thread after this call has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.afterInit();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void installNextStations(final List<Station> stations) {
        // The stations list is captured by reference and handed to the parent when the runnable
        // runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.installNextStations(stations);
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onFilteringStationsList() {
        // Posted to the handler thread like the other filtering callback, so the two run in the
        // order they are posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.onFilteringStationsList();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void retrieveFromAddress(final String address, final ProgressDialog progressDialog) {
        // The address lookup runs on a BackgroundExecutor thread, and the progress dialog is
        // passed through unchanged, so the caller returns before the lookup finishes.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.retrieveFromAddress(address, progressDialog);
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void initContent() {
        // initContent runs off the main thread through BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.initContent();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshListViewTouchListener() {
        // The listener refresh is queued on the handler thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.refreshListViewTouchListener();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void loadNextStations() {
        // Loading the next page runs in the background; each call submits a separate runnable.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchActivity_.super.loadNextStations();
                } catch (RuntimeException e) {
                    Log.e("SearchActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder that holds the caller's context and one Intent aimed at SearchActivity_;
     * every setter changes that same Intent.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SearchActivity_.class);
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
         * A request code only applies when the context is an Activity; any other context falls
         * back to startActivity and requestCode is ignored.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * Stored as a double under the key that injectExtras_ reads back.
         */
        public IntentBuilder_ longitude(double longitude) {
            intent_.putExtra("longitude", longitude);
            return this;
        }

        public IntentBuilder_ latitude(double latitude) {
            intent_.putExtra("latitude", latitude);
            return this;
        }

    }

}
