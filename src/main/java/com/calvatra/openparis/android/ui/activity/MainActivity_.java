/*
 * Extends MainActivity to supply what it relies on. Before super.onCreate it sets the preferences,
 * the location manager and four service singletons. Once the main layout is set, it binds the view
 * fields, the click and touch listeners and each service's own view step, then calls afterViews.
 * Every setContentView overload leads into afterSetContentView_, so the views are bound again
 * whenever the content is replaced. getBikeStationDetails is moved onto a background thread, and
 * IntentBuilder_ builds Intents that open this subclass rather than MainActivity.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.calvatra.openparis.android.ui.component.PieMenu;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer;
import com.calvatra.openparis.android.ui.component.StationInfosViewPager;
import com.calvatra.openparis.android.ui.fragment.MapFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.viewpagerindicator.CirclePageIndicator;

public final class MainActivity_
    extends MainActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so every field below is already set when
        // MainActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Called after super.onCreate. Through the override below, this call binds the views and
        // runs afterViews.
        setContentView(R.layout.activity_main);
    }

    /**
     * Each service comes from its getInstance_ factory with this activity as its context.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new OpenParisPrefs_(this);
        locationManager = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
        favoriteStationService = FavoriteStationService_.getInstance_(this);
        bikeStationService = BikeStationService_.getInstance_(this);
        profileService = ProfileService_.getInstance_(this);
        lineStationService = LineStationService_.getInstance_(this);
    }

    /**
     * The order matters. View fields are looked up first, then listeners are attached, then each
     * service's afterSetContentView_ runs, and afterViews comes last, so afterViews sees every
     * field filled in. A view missing from the layout leaves its field null.
     */
    private void afterSetContentView_() {
        searchBox = ((EditText) findViewById(R.id.searchBox));
        slidingPanelContainer = ((SlidingPanelContainer) findViewById(R.id.slidingPanelContainer));
        pieMenu = ((PieMenu) findViewById(R.id.pieMenu));
        navigationButton = findViewById(R.id.navigationButton);
        favoriteButton = ((Button) findViewById(R.id.favoriteButton));
        myLocationButton = ((Button) findViewById(R.id.myLocationButton));
        panelStationName = ((TextView) findViewById(R.id.panelStationName));
        panelLastUpdate = ((TextView) findViewById(R.id.panelLastUpdate));
        panelDirection = ((TextView) findViewById(R.id.panelDirection));
        panelFavoriteCheckbox = ((CheckBox) findViewById(R.id.panelFavoriteCheckbox));
        suggestionCheckbox = ((CheckBox) findViewById(R.id.suggestionCheckbox));
        panelStationDistance = ((TextView) findViewById(R.id.panelStationDistance));
        panelViewPagerContent = ((StationInfosViewPager) findViewById(R.id.panelViewPagerContent));
        indicator = ((CirclePageIndicator) findViewById(R.id.indicator));
        // The <fragment> tag of the layout has been inflated by now, so the map fragment is found.
        mapFragment = ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment));
        {
            // When the layout has no such id, findViewById returns null and no listener is set.
            // The same guard is used for every listener below.
            View view = findViewById(R.id.favoriteButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        favoriteButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.searchBox);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        searchBoxClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.aboutButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        aboutButtonClicked();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.myLocationButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        myLocationButtonClicked();
                    }

                }
                );
            }
        }
        {
            // navigationLayout has no field of its own; only its touch events are routed to the
            // parent.
            View view = findViewById(R.id.navigationLayout);
            if (view!= null) {
                view.setOnTouchListener(new View.OnTouchListener() {


                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The method's answer tells whether the touch is consumed.
                        return navigationLayoutTouched(event);
                    }

                }
                );
            }
        }
        ((FavoriteStationService_) favoriteStationService).afterSetContentView_();
        ((BikeStationService_) bikeStationService).afterSetContentView_();
        ((ProfileService_) profileService).afterSetContentView_();
        ((LineStationService_) lineStationService).afterSetContentView_();
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload calls the platform first and then binds again, so replacing the content
        // re-runs afterViews and attaches fresh listeners.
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
        // onBackPressed exists only from API level 5. Below that level, the first back press, and
        // not an auto-repeat, is sent to it by hand. super still receives the event in every case.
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
     * Entry point for starting this screen, for example
     * MainActivity_.intent(ctx).flags(f).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void getBikeStationDetails(final BikeStation bikeStation) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    MainActivity_.super.getBikeStationDetails(bikeStation);
                } catch (RuntimeException e) {
                    Log.e("MainActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Holds one mutable Intent. get returns that same object, so flags set after get still change
     * it, and setFlags replaces any flags set earlier rather than adding to them.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, MainActivity_.class);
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
         * A context that is not an Activity cannot receive a result, so the screen is started
         * plainly and requestCode is dropped.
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
