/*
 * Runs the main map screen: a map fragment, a sliding panel with the selected station's details, a
 * pie menu for navigation, a search entry point and a geolocation status button. The map fragment
 * reports taps through onStationSelected or onStationsSelected; fillStationDetails then fills the
 * panel header by station type, and updatePanelContent gives the pager a fresh adapter. For bike
 * stations a worker-thread fetch replaces currentStation and starts a loop on the main-thread
 * handler that repaints the panel every twenty seconds. currentStation, currentMultiStations and
 * currentGeolocationState are shared by the listeners, checkboxes and event-bus handlers. Markers
 * are installed only after the first layout pass, and the connectivity receiver lives only between
 * onResume and onPause.
 */
package com.calvatra.openparis.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.GoogleGeoCodeResponse;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.BikeStationService;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.LineStationService;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.ui.adapter.PanelContentPagerAdapter;
import com.calvatra.openparis.android.ui.component.PieMenu;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer;
import com.calvatra.openparis.android.ui.component.SlidingPanelContainer.SlidingPanelState;
import com.calvatra.openparis.android.ui.component.StationInfosViewPager;
import com.calvatra.openparis.android.ui.event.ChangeAllLinesMenuVisibilityEvent;
import com.calvatra.openparis.android.ui.event.CreatingProfileEvent;
import com.calvatra.openparis.android.ui.event.DrawLineRouteWithStationsEvent;
import com.calvatra.openparis.android.ui.event.OpenSuggestionModeEvent;
import com.calvatra.openparis.android.ui.event.ProfileCreatedEvent;
import com.calvatra.openparis.android.ui.event.QuitEvent;
import com.calvatra.openparis.android.ui.event.RemoveReferencePointEvent;
import com.calvatra.openparis.android.ui.event.RemoveStationEvent;
import com.calvatra.openparis.android.ui.event.ResetSuggestionCheckboxEvent;
import com.calvatra.openparis.android.ui.event.RestartEvent;
import com.calvatra.openparis.android.ui.event.SelectMultiAddressesEvent;
import com.calvatra.openparis.android.ui.fragment.MapFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.GeolocationDialogFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.MultiAddressesDialogFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.QuitDialogFragment;
import com.calvatra.openparis.android.ui.listener.OnSelectedPieMenuItemListener;
import com.calvatra.openparis.android.ui.listener.OnStationClickedListener;
import com.calvatra.openparis.android.utils.ApplicationUtils;
import com.calvatra.openparis.android.utils.BikeStationUtils;
import com.calvatra.openparis.android.utils.ConnectivityUtils;
import com.calvatra.openparis.android.utils.StationUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for map station taps, panel state changes, both checkboxes,
 * the pie menu and page changes. Because of this, onCheckedChanged tells the two checkboxes apart
 * by view id.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements OnStationClickedListener, SlidingPanelContainer.OnPanelStateChangedListener, CompoundButton.OnCheckedChangeListener, OnSelectedPieMenuItemListener, ViewPager.OnPageChangeListener {

    /**
     * Delay in milliseconds between two repaints of a bike station panel by
     * updateStationDetailsRunnable: 20 * 1000 = 20000 ms.
     */
    private static final int TWENTY_SECONDS = 20 * 1000;

    /**
     * Formats the distance to the station with at most one decimal and no trailing zero. For
     * example, 1.26 becomes "1.3" and 2.0 becomes "2".
     */
    private static final DecimalFormat doubleFormat = new DecimalFormat("#.#");

    @FragmentById
    MapFragment mapFragment;

    @Bean
    FavoriteStationService favoriteStationService;

    @Bean
    BikeStationService bikeStationService;

    @Bean
    ProfileService profileService;

    @Bean
    LineStationService lineStationService;

    @ViewById
    EditText searchBox;

    @ViewById
    SlidingPanelContainer slidingPanelContainer;

    @ViewById
    PieMenu pieMenu;

    @ViewById
    View navigationButton;

    @ViewById
    Button favoriteButton;

    @ViewById
    Button myLocationButton;

    @ViewById
    TextView panelStationName;

    @ViewById
    TextView panelLastUpdate;

    @ViewById
    TextView panelDirection;

    @ViewById
    CheckBox panelFavoriteCheckbox;

    @ViewById
    CheckBox suggestionCheckbox;

    @ViewById
    TextView panelStationDistance;

    @ViewById
    StationInfosViewPager panelViewPagerContent;

    @ViewById
    CirclePageIndicator indicator;

    @SystemService
    LocationManager locationManager;

    @Pref
    OpenParisPrefs_ prefs;

    /**
     * Chosen by checkGeolocationState. GPS_DISABLED means neither location provider is on.
     * WIRELESS_DISABLED means only the network provider is on and there is neither wifi nor mobile
     * connectivity. ENABLED covers every other case.
     */
    private enum GeolocationState {
        ENABLED,
        GPS_DISABLED,
        WIRELESS_DISABLED;
    }

    /**
     * launchNavigation turns each mode into the mode letter of the navigation URI: BIKE gives "c"
     * and WALK gives "w".
     */
    private enum NavigationMode {
        BIKE,
        WALK,
    }

    /**
     * Stays null until the first checkGeolocationState in onResume. Until then,
     * myLocationButtonClicked treats it as not enabled, and showGeolocationDialog picks the GPS
     * message for it.
     */
    private GeolocationState currentGeolocationState;

    /**
     * The station whose details the panel shows. The favorite and suggestion checkboxes act on it,
     * and the refresh runnable repaints from it. Selections, page changes and fillStationDetails
     * write it, and getBikeStationDetails writes it from a worker thread.
     */
    private Station currentStation;
    /**
     * Non-null only after a group selection through onStationsSelected. It is the same list handed
     * to the pager adapter, so onPageSelected can index it by page position.
     */
    private ArrayList<Station> currentMultiStations;

    /**
     * Bitmaps of the "less" and "more" labels, rendered once in afterViews. changeMoreButtonState
     * uses them as the right-hand drawable of the station name.
     */
    private Drawable lessButton;
    private Drawable moreButton;

    /**
     * Created while the activity is constructed on the main thread, so it runs posted runnables on
     * that thread, including the one posted from the background fetch.
     */
    private Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unregistered in onDestroy, so events arrive for the activity's whole life, also while it
        // is stopped. EventBus calls onEvent methods on the posting thread, so the handlers below
        // that touch views expect posts from the main thread, unless they are onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs after the views and the map fragment are injected. It attaches every listener before
     * any station tap or checkbox change can reach this activity.
     */
    @AfterViews
    void afterViews() {
        slidingPanelContainer.setOnPanelStateChangedListener(this);

        mapFragment.setStationClickedListener(this);

        suggestionCheckbox.setOnCheckedChangeListener(this);
        panelFavoriteCheckbox.setOnCheckedChangeListener(this);
        pieMenu.setOnSelectedPieMenuItemListener(this);

        panelViewPagerContent.setOnPageChangeListener(this);
        indicator.setOnPageChangeListener(this);

        // Installing markers and placing the map wait for the first layout pass, when the
        // container has its real size.
        ViewTreeObserver observer = slidingPanelContainer.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself first
                // and its body runs once. The non-deprecated removal method only exists from Jelly
                // Bean on, and older versions need the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    slidingPanelContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    @SuppressWarnings("deprecation")
                    ViewTreeObserver vto = slidingPanelContainer.getViewTreeObserver();
                    vto.removeGlobalOnLayoutListener(this);
                }

                installMarkers();
                mapFragment.initializeMapPosition();
            }

        });

        // These bitmaps must exist before changeMoreButtonState runs for the first station. That
        // only happens after a tap, which comes after this method.
        createMoreButton();
        createLessButton();
    }

    /**
     * Renders a detached TextView to a bitmap. Measuring with UNSPECIFIED lets the label take its
     * natural size, layout gives it that size, and the drawing cache is copied into a new bitmap
     * before the cache is turned off.
     */
    private void createMoreButton() {
        TextView moreButton = new TextView(this);

        moreButton.setText(getString(R.string.moreUppercase));
        moreButton.setTextColor(Color.WHITE);
        moreButton.setTypeface(Typeface.DEFAULT_BOLD);
        moreButton.setTextSize(10.0f);
        moreButton.setBackgroundResource(R.drawable.btn_more);

        moreButton.setDrawingCacheEnabled(true);
        moreButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        moreButton.layout(0, 0, moreButton.getMeasuredWidth(), moreButton.getMeasuredHeight());
        moreButton.buildDrawingCache(true);

        Bitmap bitmap = Bitmap.createBitmap(moreButton.getDrawingCache());
        moreButton.setDrawingCacheEnabled(false);

        this.moreButton = new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Same rendering as createMoreButton, with the "less" text and background.
     */
    private void createLessButton() {
        TextView lessButton = new TextView(this);

        lessButton.setText(getString(R.string.lessUppercase));
        lessButton.setTextColor(Color.WHITE);
        lessButton.setTypeface(Typeface.DEFAULT_BOLD);
        lessButton.setTextSize(10.0f);
        lessButton.setBackgroundResource(R.drawable.btn_less);

        lessButton.setDrawingCacheEnabled(true);
        lessButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lessButton.layout(0, 0, lessButton.getMeasuredWidth(), lessButton.getMeasuredHeight());
        lessButton.buildDrawingCache(true);

        Bitmap bitmap = Bitmap.createBitmap(lessButton.getDrawingCache());
        lessButton.setDrawingCacheEnabled(false);

        this.lessButton = new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Passes the user's position to the map fragment when a fix exists, and null otherwise. The
     * second argument is true in both cases.
     */
    public void installMarkers() {
        Location currentLocation = getCurrentLocation();

        if (currentLocation != null) {
            mapFragment.installMarkers(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), true);
        }
        else {
            mapFragment.installMarkers(null, true);
        }

    }

    @Click
    void favoriteButtonClicked() {
        // The centering is left to the map fragment; without a favorite the user only gets a short
        // toast.
        if (mapFragment.hasFavorite()) {
            mapFragment.centerOnFavorite();
        }
        else {
            Toast.makeText(this, getString(R.string.noFavorite), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The geolocation state is checked on every return to the foreground, because the user may
     * have changed location or network settings while away, for example from the geolocation
     * dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause. Keeping this pairing avoids leaking the
        // receiver or unregistering one that was never registered.
        registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        checkGeolocationState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnReceiver);
    }

    /**
     * Kept in a field so that onPause unregisters the same instance. Any connectivity change runs
     * the full geolocation check again.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkGeolocationState();
        }
    };

    /**
     * Worked cases. GPS off and network off gives GPS_DISABLED. GPS on gives ENABLED whatever the
     * network. GPS off with the network provider on gives WIRELESS_DISABLED if neither wifi nor
     * mobile is connected, and ENABLED otherwise.
     */
    private void checkGeolocationState() {
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean statusOfNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!statusOfGPS && !statusOfNetwork) {
            changeGeolocationState(GeolocationState.GPS_DISABLED);
        }
        else {
            if (statusOfNetwork && !statusOfGPS) { // vérifier si on a du réseau
                // Connectivity only matters in this branch, because with GPS on the state is
                // ENABLED regardless of the data connection.
                boolean statusOfWifi = ConnectivityUtils.isConnectivityEnabled(getApplicationContext(), ConnectivityManager.TYPE_WIFI);
                boolean statusOfMobile = ConnectivityUtils.isConnectivityEnabled(getApplicationContext(), ConnectivityManager.TYPE_MOBILE);

                if (!statusOfWifi && !statusOfMobile) {
                    changeGeolocationState(GeolocationState.WIRELESS_DISABLED);
                    // The early return keeps the ENABLED assignment below from overwriting
                    // WIRELESS_DISABLED.
                    return;
                }
            }
            changeGeolocationState(GeolocationState.ENABLED);
        }
    }

    /**
     * Stores the state and updates the button icon. On any non-enabled state it also opens the
     * explanatory dialog, but only the first time ever.
     */
    private void changeGeolocationState(GeolocationState geolocState) {
        currentGeolocationState = geolocState;

        if (currentGeolocationState == GeolocationState.ENABLED) {
            myLocationButton.setBackgroundResource(R.drawable.my_location_button);
        }
        else {
            myLocationButton.setBackgroundResource(R.drawable.my_location_warning_button);

            // The flag lives in shared preferences, so the dialog appears once across launches.
            // Later failures only switch the icon, and the user can still open the dialog by
            // tapping the button.
            if (prefs.isFirstGeolocationError().get()) {
                showGeolocationDialog();
                prefs.isFirstGeolocationError().put(false);
            }
        }
    }

    /**
     * Clears currentMultiStations first, so pager callbacks stop indexing a previous group. There
     * are four cases: null closes the panel; the station already displayed, with the panel open,
     * refreshes in place; a closed panel is filled and then opened small; an open panel showing
     * another station fades out, refills, fades in and recenters the map.
     */
    @Override
    public void onStationSelected(final Station station) {
        currentMultiStations = null;
        currentStation = station;

        LogWrapper.info(MainActivity.class, "Station Selected [state=" + slidingPanelContainer.getState() + "]");

        if (station == null) {
            slidingPanelContainer.changeSlidingPanelState(SlidingPanelContainer.SlidingPanelState.CLOSED);
            slidingPanelContainer.hasSelectedStation(false);

            // Stops any pending refresh, so nothing repaints the panel after the deselection.
            stopUpdateStationDetailsRunnable();

            forceSuggestionCheckboxState(false);
        }
        else { // on a cliqué sur une station
            slidingPanelContainer.hasSelectedStation(true);

            Station currentlyDisplayedStation = mapFragment.getCurrentlyDisplayedStation();

            // Same station and panel open: the content is swapped at once, with no fade.
            if (station.hasSameId(currentlyDisplayedStation) && slidingPanelContainer.getState() != SlidingPanelContainer.SlidingPanelState.CLOSED) {
                fillStationDetails(station);
                updatePanelContent(station);
            }
            else {
                if (slidingPanelContainer.getState() == SlidingPanelState.CLOSED) { // le panel est fermé
                    fillStationDetails(station);
                    updatePanelContent(station);

                    // on ouvre le panel
                    slidingPanelContainer.changeSlidingPanelState(SlidingPanelState.SMALL);
                }
                else { // le panel est déjà ouvert
                    // The old text fades out first. The refill and fade-in are posted with the
                    // fade-out duration as delay, so the new content only appears once the old one
                    // is gone.
                    hideStationInfos();

                    slidingPanelContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fillStationDetails(station);
                            updatePanelContent(station);

                            showStationInfos();
                        }

                    }, getFadeOutAnimationDuration());

                    // Recentering runs right away, not after the delay, using the state the panel
                    // is in now.
                    centerMapOnMarker(slidingPanelContainer.getState());
                }
            }
        }

    }

    /**
     * The first station of the group drives the header and currentStation, and the whole list
     * feeds the pager with its indicator. A null or empty list is handled like a deselection in
     * onStationSelected.
     */
    @Override
    public void onStationsSelected(final ArrayList<Station> stations) {
        if (stations != null && !stations.isEmpty()) {
            final Station station = stations.get(0);

            currentStation = station;
            currentMultiStations = stations;

            LogWrapper.info(MainActivity.class, "Station Selected [state=" + slidingPanelContainer.getState() + "]");

            slidingPanelContainer.hasSelectedStation(true);

            Station currentlyDisplayedStation = mapFragment.getCurrentlyDisplayedStation();

            if (station.hasSameId(currentlyDisplayedStation) && slidingPanelContainer.getState() != SlidingPanelContainer.SlidingPanelState.CLOSED) {
                fillStationDetails(station);
                updatePanelContent(stations);
            }
            else {
                if (slidingPanelContainer.getState() == SlidingPanelState.CLOSED) { // le panel est fermé
                    fillStationDetails(station);
                    updatePanelContent(stations);

                    // on ouvre le panel
                    slidingPanelContainer.changeSlidingPanelState(SlidingPanelState.SMALL);
                }
                else { // le panel est déjà ouvert
                    hideStationInfos();

                    slidingPanelContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fillStationDetails(station);
                            updatePanelContent(stations);

                            showStationInfos();
                        }

                    }, getFadeOutAnimationDuration());

                    centerMapOnMarker(slidingPanelContainer.getState());
                }
            }
        }
        else {
            currentStation = null;
            currentMultiStations = null;

            slidingPanelContainer.changeSlidingPanelState(SlidingPanelContainer.SlidingPanelState.CLOSED);
            slidingPanelContainer.hasSelectedStation(false);

            stopUpdateStationDetailsRunnable();

            forceSuggestionCheckboxState(false);
        }
    }

    /**
     * Any pending refresh is stopped first, so the loop of a previously shown station cannot
     * overwrite the new header. The header is then filled by runtime type. Only bike stations
     * start the background fetch, which restarts the loop. A station of another type updates
     * currentStation but leaves the header as it was.
     */
    private void fillStationDetails(Station station) {
        LogWrapper.debug(getClass(), "Fill station " + station.getName() + " (" + station.getId() + ")");

        stopUpdateStationDetailsRunnable();

        currentStation = station;
        if (station instanceof BikeStation) {
            BikeStation bikeStation = (BikeStation) station;

            fillBikeStationData(bikeStation);
            getBikeStationDetails(bikeStation);
        }
        else if (station instanceof AutoStation) {
            fillAutoStationData((AutoStation) station);
        }
        else if (station instanceof LineStation) {
            fillLineStationData((LineStation) station);
        }
    }

    /**
     * Runs on a worker thread. The runnable is posted whether the fetch succeeded or threw, so the
     * twenty-second loop starts even offline, repainting from the station data already held.
     */
    @Background
    protected void getBikeStationDetails(BikeStation bikeStation) {
        try {
            // Only a non-null result replaces currentStation, and only while that is still the
            // station passed in. Otherwise the refresh loop keeps showing the current station.
            BikeStation station = bikeStationService.synchroStationDetails(bikeStation.getId());
            if (station != null) {
                bikeStationService.updateStation(station);
                if (station.equals(currentStation)) {
                    currentStation = station;
                }
            }
        }
        catch (JsonParseException e) {
            LogWrapper.error(getClass(), "An error occur during the Json parsing.", e);
        }
        catch (JsonMappingException e) {
            LogWrapper.error(getClass(), "An error occur during the Json mapping.", e);
        }
        catch (IOException e) {
            // A network failure is only printed and then falls through to the post below.
            e.printStackTrace();
        }

        /**
         * update the station
         */
        handler.post(updateStationDetailsRunnable);
    }

    /**
     * Each run repaints the bike panel from currentStation and reschedules itself 20000 ms later.
     * The loop ends once currentStation is null or not a bike station, or when
     * stopUpdateStationDetailsRunnable removes the pending post. The self-reference reads the
     * field when the runnable runs, by which time the field is set.
     */
    private Runnable updateStationDetailsRunnable = new Runnable() {
        public void run() {
            if (currentStation != null && currentStation instanceof BikeStation) {
                fillBikeStationData((BikeStation) currentStation);
                handler.postDelayed(updateStationDetailsRunnable, TWENTY_SECONDS);
            }
        }
    };

    /**
     * removeCallbacks drops every pending post of this runnable. It is called on each refill, on
     * deselection and in onDestroy.
     */
    private void stopUpdateStationDetailsRunnable() {
        handler.removeCallbacks(updateStationDetailsRunnable);
    }

    /**
     * The name always fades. The other parts fade only when VISIBLE, so hidden parts are not
     * animated. Only an animation starts here; no visibility is changed.
     */
    private void hideStationInfos() {
        panelStationName.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

        if (panelStationDistance.getVisibility() == View.VISIBLE) {
            panelStationDistance.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
        }

        if (panelFavoriteCheckbox.getVisibility() == View.VISIBLE) {
            panelFavoriteCheckbox.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
        }

        if (panelViewPagerContent.getVisibility() == View.VISIBLE) {
            panelViewPagerContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
        }
    }

    /**
     * Mirror of hideStationInfos, run after the refill, so the same set of visible views fades
     * back in.
     */
    private void showStationInfos() {
        panelStationName.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));

        if (panelStationDistance.getVisibility() == View.VISIBLE) {
            panelStationDistance.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        }

        if (panelFavoriteCheckbox.getVisibility() == View.VISIBLE) {
            panelFavoriteCheckbox.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        }

        if (panelViewPagerContent.getVisibility() == View.VISIBLE) {
            panelViewPagerContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        }
    }

    /**
     * Loads the same platform fade-out used by hideStationInfos, so the delay in onStationSelected
     * matches the actual hide animation.
     */
    private long getFadeOutAnimationDuration() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);

        return animation.getDuration();
    }

    /**
     * Shows the last-update line, hides the direction, and sets the name, the more or less icon,
     * the favorite box, the update text and the distance. It finishes by refreshing the map
     * marker, which happens on every loop tick too.
     */
    private void fillBikeStationData(BikeStation bikeStation) {
        panelLastUpdate.setVisibility(View.VISIBLE);
        panelDirection.setVisibility(View.GONE);

        panelStationName.setText(getString(R.string.stationName, bikeStation.getName()));

        changeMoreButtonState(bikeStation, slidingPanelContainer.getState());

        // FAVORITE
        boolean isFavorite = favoriteStationService.isSaved(bikeStation);

        // Evite d'être notifié du changement d'état
        panelFavoriteCheckbox.setOnCheckedChangeListener(null);
        panelFavoriteCheckbox.setChecked(isFavorite);
        // Reattached right away, so later taps by the user still add or remove the favorite.
        panelFavoriteCheckbox.setOnCheckedChangeListener(MainActivity.this);

        /** LAST UPDATE */
        if (bikeStation.getLastUpdate() == 0) {
            // A zero last-update value shows the not-available text instead of the text built by
            // BikeStationUtils.
            panelLastUpdate.setText(getString(R.string.notAvailable));
        }
        else {
            String lastUpdateText = BikeStationUtils.getLastUpdateText(getApplicationContext(), bikeStation);

            panelLastUpdate.setText(lastUpdateText);
        }

        // Without a location fix the distance line is hidden rather than left showing a stale
        // value.
        Location myLocation = mapFragment.getMyLocation();

        if (myLocation != null) {
            panelStationDistance.setVisibility(View.VISIBLE);

            double currentLatitude = myLocation.getLatitude();
            double currentLongitude = myLocation.getLongitude();
            double distanceToStation = bikeStation.getDistanceToGeolocatedObject(currentLatitude, currentLongitude);

            // The raw distance goes through doubleFormat; for example, 0.84 is shown as "0.8"
            // inside the approximate-distance string.
            panelStationDistance.setText(getString(R.string.approximateDistance, doubleFormat.format(distanceToStation)));
        }
        else {
            panelStationDistance.setVisibility(View.GONE);
        }

        mapFragment.updateMarker(bikeStation, true);
    }

    /**
     * INTERMEDIATE and FULL show the "less" label, while SMALL and CLOSED show "more". Any other
     * state leaves the drawables as they were. The left drawable is always the station's icon.
     */
    private void changeMoreButtonState(Station station, SlidingPanelState state) {
        Resources resources = getResources();

        if (state == SlidingPanelState.INTERMEDIATE || state == SlidingPanelState.FULL) {
            panelStationName.setCompoundDrawablesWithIntrinsicBounds(StationUtils.getStationIcon(resources, station), null, lessButton, null);
        }
        else if (state == SlidingPanelState.SMALL || state == SlidingPanelState.CLOSED) {
            panelStationName.setCompoundDrawablesWithIntrinsicBounds(StationUtils.getStationIcon(resources, station), null, moreButton, null);
        }

    }

    /**
     * Like the bike version, but with no last-update line, no marker update and no refresh loop.
     */
    private void fillAutoStationData(AutoStation autostation) {
        panelLastUpdate.setVisibility(View.GONE);
        panelDirection.setVisibility(View.GONE);

        panelStationName.setText(getString(R.string.stationName, autostation.getName()));

        changeMoreButtonState(autostation, slidingPanelContainer.getState());

        // FAVORITE
        boolean isFavorite = favoriteStationService.isSaved(autostation);

        // The listener is detached so that setting the box from stored data does not add or remove
        // a favorite.
        panelFavoriteCheckbox.setOnCheckedChangeListener(null);
        panelFavoriteCheckbox.setChecked(isFavorite);
        panelFavoriteCheckbox.setOnCheckedChangeListener(MainActivity.this);

        // DISTANCE TO STATION
        Location myLocation = mapFragment.getMyLocation();

        if (myLocation != null) {
            panelStationDistance.setVisibility(View.VISIBLE);

            double currentLatitude = myLocation.getLatitude();
            double currentLongitude = myLocation.getLongitude();
            double distanceToStation = autostation.getDistanceToGeolocatedObject(currentLatitude, currentLongitude);

            panelStationDistance.setText(getString(R.string.approximateDistance, doubleFormat.format(distanceToStation)));
        }
        else {
            panelStationDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the direction line instead of the last-update line. There is no refresh loop and no
     * marker update.
     */
    private void fillLineStationData(LineStation lineStation) {
        panelDirection.setVisibility(View.VISIBLE);
        panelLastUpdate.setVisibility(View.GONE);

        panelStationName.setText(getString(R.string.stationName, lineStation.getName()));

        changeMoreButtonState(lineStation, slidingPanelContainer.getState());

        if (!TextUtils.isEmpty(lineStation.getDirectionName())) {
            // The direction name is uppercased. An empty or null name clears the text but leaves
            // the line visible.
            panelDirection.setText(getString(R.string.direction, lineStation.getDirectionName().toUpperCase()));
        }
        else {
            panelDirection.setText("");
        }

        // FAVORITE
        boolean isFavorite = favoriteStationService.isSaved(lineStation);

        // Same detach-and-reattach as in the other fill methods, so the stored favorite state does
        // not fire onPanelFavoriteCheckedChanged.
        panelFavoriteCheckbox.setOnCheckedChangeListener(null);
        panelFavoriteCheckbox.setChecked(isFavorite);
        panelFavoriteCheckbox.setOnCheckedChangeListener(MainActivity.this);

        // DISTANCE TO STATION
        Location myLocation = mapFragment.getMyLocation();

        if (myLocation != null) {
            panelStationDistance.setVisibility(View.VISIBLE);

            double currentLatitude = myLocation.getLatitude();
            double currentLongitude = myLocation.getLongitude();
            double distanceToStation = lineStation.getDistanceToGeolocatedObject(currentLatitude, currentLongitude);

            panelStationDistance.setText(getString(R.string.approximateDistance, doubleFormat.format(distanceToStation)));
        }
        else {
            panelStationDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the single station in a one-element list. Paging is therefore off (1 < 2) and the
     * indicator is hidden. A new adapter replaces all previous pages.
     */
    private void updatePanelContent(Station station) {
        indicator.setVisibility(View.GONE);

        ArrayList<Station> stations = new ArrayList<Station>();
        stations.add(station);

        PanelContentPagerAdapter panelContentPagerAdapter = new PanelContentPagerAdapter(getSupportFragmentManager());
        panelContentPagerAdapter.setStations(stations);

        panelViewPagerContent.setAdapter(panelContentPagerAdapter);
        panelViewPagerContent.setPagingEnabled(stations.size() >= 2);
    }

    /**
     * The indicator is always shown and bound at page 0, which matches currentStation being
     * stations.get(0). Paging is enabled from two stations on: three stations give three swipeable
     * pages, while one station shows the indicator without swiping.
     */
    private void updatePanelContent(ArrayList<Station> stations) {
        indicator.setVisibility(View.VISIBLE);

        PanelContentPagerAdapter panelContentPagerAdapter = new PanelContentPagerAdapter(getSupportFragmentManager());
        panelContentPagerAdapter.setStations(stations);

        panelViewPagerContent.setAdapter(panelContentPagerAdapter);
        panelViewPagerContent.setPagingEnabled(stations.size() >= 2);

        indicator.setViewPager(panelViewPagerContent, 0);
    }

    @Click
    void searchBoxClicked() {
        // The coordinates are added as extras only when a fix exists, so the search screen must
        // handle their absence.
        Location currentLocation = getCurrentLocation();

        Intent intent = new Intent(this, SearchActivity_.class);

        if (currentLocation != null) {
            intent.putExtra("latitude", currentLocation.getLatitude());
            intent.putExtra("longitude", currentLocation.getLongitude());
        }

        // This request code is the one onActivityResult handles.
        startActivityForResult(intent, SearchActivity.SEARCH_STATION);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Public so that other code can read the position; it simply delegates to the map fragment and
     * may return null.
     */
    public Location getCurrentLocation() {
        return mapFragment.getMyLocation();
    }

    @Click
    void aboutButtonClicked() {
        Intent intent = new Intent(this, SettingsActivity_.class);
        startActivity(intent);
    }

    /**
     * With geolocation enabled and a fix, offers to save the current position as a reference
     * point. Enabled without a fix shows a toast. Any other state, including null, reopens the
     * geolocation dialog.
     */
    @Click
    void myLocationButtonClicked() {
        if (currentGeolocationState == GeolocationState.ENABLED) {
            Location currentLocation = getCurrentLocation();

            if (currentLocation == null) {
                Toast.makeText(this, getString(R.string.myPositionError), Toast.LENGTH_SHORT).show();
            }
            else {
                mapFragment.showSaveReferencePointDialog(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
        }
        else {
            showGeolocationDialog();
        }
    }

    /**
     * The message and the settings screen are chosen from the state. The wireless case opens
     * general settings. The GPS case opens location-source settings, or falls back to general
     * settings when no activity can handle that action.
     */
    private void showGeolocationDialog() {
        String message = null;
        if (currentGeolocationState == GeolocationState.WIRELESS_DISABLED) {
            message = getString(R.string.noGeolocationWirelessMessage);
        }
        else {
            message = getString(R.string.noGeolocationGpsMessage);
        }

        String intentAction = null;
        if (currentGeolocationState == GeolocationState.WIRELESS_DISABLED) {
            intentAction = android.provider.Settings.ACTION_SETTINGS;
        }
        else {
            intentAction = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;

            // This intent is built only to test whether the action resolves; the dialog receives
            // just the action string.
            Intent intent = new Intent(intentAction);
            if (!canHandleIntent(intent)) {
                intentAction = android.provider.Settings.ACTION_SETTINGS;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        GeolocationDialogFragment geolocationDialog = GeolocationDialogFragment.newInstance(message, intentAction);
        geolocationDialog.show(ft, "geolocationDialog");
    }

    /**
     * A touch outside the navigation button while the menu is hidden returns false, so it passes
     * on to other views. Any other touch is consumed. The button rectangle is in its parent's
     * coordinates, while the event coordinates are relative to the touched layout.
     */
    @Touch
    boolean navigationLayoutTouched(MotionEvent event) {
        Rect navigationButtonRect = new Rect(navigationButton.getLeft(), navigationButton.getTop(), navigationButton.getRight(), navigationButton.getBottom());

        if (!navigationButtonRect.contains((int) event.getX(), (int) event.getY()) && pieMenu.getVisibility() == View.INVISIBLE) {
            return false;
        }
        else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // /// AFFICHE LE MENU
                    showPieMenu();

                    break;
                case MotionEvent.ACTION_UP:
                    // Action lorsque l'on relève le doigt
                    pieMenu.onActionUp();

                    // onActionUp runs before the menu is hidden, so the pie menu can still act on
                    // the item under the finger.
                    hidePieMenu();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Action de déplacement
                    if (navigationButtonRect.contains((int) event.getX(), (int) event.getY())) {
                        // With the finger back over the button, the move is not forwarded; -1 goes
                        // to changePieMenuPosition instead.
                        pieMenu.changePieMenuPosition(-1);
                    }
                    else {
                        pieMenu.onActionMove(event);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * The guard avoids replaying the fade when the menu is already hidden. The animation starts
     * before the visibility change, so the fade is still drawn.
     */
    private void hidePieMenu() {
        if (pieMenu.getVisibility() != View.INVISIBLE) {
            pieMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
            pieMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike hidePieMenu, this makes the menu visible first and then fades it in.
     */
    private void showPieMenu() {
        // /// AFFICHE LE MENU
        if (pieMenu.getVisibility() != View.VISIBLE) {
            pieMenu.setVisibility(View.VISIBLE);
            pieMenu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        }
    }

    @Override
    public void onBikeNavigationSelected() {
        // The target is the map's displayed station, not currentStation.
        Station currentlyDisplayedStation = mapFragment.getCurrentlyDisplayedStation();
        launchNavigation(currentlyDisplayedStation.getLat(), currentlyDisplayedStation.getLng(), NavigationMode.BIKE);
    }

    /**
     * Builds a navigation URI from the coordinates and the mode letter; for example, 48.85, 2.35
     * with BIKE gives "google.navigation:ll=48.85,2.35&mode=c". The intent is started only if some
     * activity resolves it, and a toast is shown otherwise.
     */
    private void launchNavigation(Double lat, Double lng, NavigationMode navMode) {
        String mode = "";
        switch (navMode) {
            case BIKE:
                mode = "c";
                break;
            case WALK:
                mode = "w";
                break;
            default:
                break;
        }

        String uri = "google.navigation:ll=" + lat + "," + lng + "&mode=" + mode;
        Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        if (canHandleIntent(navIntent)) {
            startActivity(navIntent);
        }
        else {
            Toast.makeText(this, getString(R.string.noNavigation), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, one an implicit
     * startActivity could launch. It is checked before starting, so startActivity is never called
     * for an unresolvable intent.
     */
    private boolean canHandleIntent(Intent intent) {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return activities.size() > 0;
    }

    @Override
    public void onWalkNavigationSelected() {
        Station currentlyDisplayedStation = mapFragment.getCurrentlyDisplayedStation();
        launchNavigation(currentlyDisplayedStation.getLat(), currentlyDisplayedStation.getLng(), NavigationMode.WALK);
    }

    /**
     * Tries a street-view URI with fixed view parameters first, then a plain geo URI at zoom 23,
     * and shows a toast if neither resolves.
     */
    @Override
    public void onViewSelected() {
        Station currentlyDisplayedStation = mapFragment.getCurrentlyDisplayedStation();

        double lat = currentlyDisplayedStation.getLat();
        double lng = currentlyDisplayedStation.getLng();

        String uri = "google.streetview:cbll=" + lat + "," + lng + "&cbp=1,99.56,,0,2.0&mz=21";
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        if (canHandleIntent(viewIntent)) {
            startActivity(viewIntent);
        }
        else {
            uri = "geo:" + lat + "," + lng + "?z=23";
            viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

            if (canHandleIntent(viewIntent)) {
                startActivity(viewIntent);
            }
            else {
                Toast.makeText(this, getString(R.string.noNavigation), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as the user backing out of search, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both extras are checked independently, so a result carrying both is handled
                // twice. The SEARCH_STATION case falls through to default, which only breaks.
                case SearchActivity.SEARCH_STATION: // Station ou adresse recherchée
                    if (data != null) {
                        GeolocatedObject geolocatedObjectSearched = data.getParcelableExtra(SearchActivity.GEOLOCATED_OBJECT_SEARCH_RESULT);
                        if (geolocatedObjectSearched != null) {
                            onActivityResultSearchStation(geolocatedObjectSearched);
                        }

                        GoogleGeoCodeResponse addressSearched = data.getParcelableExtra(SearchActivity.ADDRESS_SEARCH_RESULT);
                        if (addressSearched != null) {
                            onActivityResultSearchAddress(addressSearched);
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * A searched station is added as a favorite and centered on. Any other geolocated object is
     * centered on as a reference point.
     */
    private void onActivityResultSearchStation(GeolocatedObject geolocatedObjectSearched) {
        if (geolocatedObjectSearched instanceof Station) {
            Station station = (Station) geolocatedObjectSearched;

            mapFragment.addFavoriteStation(station);
            mapFragment.centerMapOnStationFromBackgroundThread(station);
        }
        else {
            mapFragment.centerMapOnReferencePointFromBackgroundThread(geolocatedObjectSearched);
        }
    }

    /**
     * A single match is centered on directly. Several matches open a chooser whose choice returns
     * as a SelectMultiAddressesEvent. A null or empty list does nothing.
     */
    private void onActivityResultSearchAddress(GoogleGeoCodeResponse addressSearched) {
        ArrayList<GeolocatedObject> geolocatedObjects = addressSearched.getGeolocatedObjects();
        if (geolocatedObjects != null && !geolocatedObjects.isEmpty()) {

            if (geolocatedObjects.size() == 1) {
                mapFragment.centerMapOnReferencePointFromBackgroundThread(geolocatedObjects.get(0));
            }
            else {
                showMultiAddressesDialog(geolocatedObjects);
            }
        }
    }

    /**
     * Any dialog under the same tag is removed in the same transaction, so only one chooser
     * exists. Adding to the back stack lets Back pop the dialog, and show commits the transaction.
     */
    private void showMultiAddressesDialog(ArrayList<GeolocatedObject> geolocatedObjects) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("multiAddressesDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        MultiAddressesDialogFragment multiAddressesDialog = MultiAddressesDialogFragment.newInstance(geolocatedObjects);
        multiAddressesDialog.show(ft, "multiAddressesDialog");
    }

    public void onEvent(RemoveStationEvent event) {
        Station stationRemoved = event.stationRemoved;

        removeStationFromMap(stationRemoved);
        // Only the box of the removed station is cleared. The listener stays attached here, so if
        // the box was checked this also runs onPanelFavoriteCheckedChanged(false) for it.
        if (stationRemoved.equals(currentStation)) {
            panelFavoriteCheckbox.setChecked(false);
        }
    }

    private void removeStationFromMap(Station stationRemoved) {
        mapFragment.removeFavoriteStationFromMap(stationRemoved, true);
    }

    /**
     * Mirrors RemoveStationEvent for reference points. The panel is not touched.
     */
    public void onEvent(RemoveReferencePointEvent event) {
        GeolocatedObject referencePointRemoved = event.referencePointRemoved;

        removeReferencePointFromMap(referencePointRemoved);
    }

    private void removeReferencePointFromMap(GeolocatedObject referencePointRemoved) {
        mapFragment.removeReferencePoint(referencePointRemoved);
    }

    /**
     * Unchecks the box silently, so onSuggestionCheckedChanged and closeSuggestionMode do not run
     * from here.
     */
    public void onEvent(ResetSuggestionCheckboxEvent event) {
        if (suggestionCheckbox.isChecked()) {
            forceSuggestionCheckboxState(false);
        }
    }

    /**
     * Checks the box silently, so openSuggestionMode is not called from this path, and then closes
     * the panel.
     */
    public void onEvent(OpenSuggestionModeEvent event) {
        if (!suggestionCheckbox.isChecked()) {
            forceSuggestionCheckboxState(true);
        }

        slidingPanelContainer.changeSlidingPanelState(SlidingPanelState.CLOSED);
    }

    /**
     * Builds a profile from the lines currently drawn on the map. The object returned by
     * profileService.add is the one announced in ProfileCreatedEvent. With no drawn lines, only a
     * toast is shown.
     */
    public void onEvent(CreatingProfileEvent event) {
        List<String> drawnLines = mapFragment.getDrawnLines();

        if (drawnLines != null && !drawnLines.isEmpty()) {

            Profile profile = new Profile(event.profileName, drawnLines, true);
            profile = profileService.add(profile);

            EventBus.getDefault().post(new ProfileCreatedEvent(profile));
        }
        else {
            Toast.makeText(this, getString(R.string.unableCreateProfile), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(QuitEvent event) {
        finish();
    }

    /**
     * Delivered on the main thread because it shows a toast and starts an activity. It relaunches
     * the package's launch activity with CLEAR_TOP and then finishes this one.
     */
    public void onEventMainThread(RestartEvent event) {
        String message = event.message;

        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mStartActivity);
        finish();
    }

    // Also posted from MapFragment's background thread, so delivered on the main thread.
    public void onEventMainThread(ChangeAllLinesMenuVisibilityEvent event) {
        boolean visible = event.visible;
        List<Couple<Line, Boolean>> lines = event.lines;

        slidingPanelContainer.changeAllLinesMenuVisibility(visible, lines);
    }

    public void onEvent(DrawLineRouteWithStationsEvent event) {
        String lineName = event.lineName;

        // Only the menu's check mark is updated here; the route itself is not drawn by this
        // handler.
        slidingPanelContainer.checkLineInAllLinesMenu(lineName);
    }

    public void onEvent(SelectMultiAddressesEvent event) {
        GeolocatedObject geolocatedObject = event.geolocatedObject;

        // A null choice from the chooser is ignored.
        if (geolocatedObject != null) {
            mapFragment.centerMapOnReferencePointFromBackgroundThread(geolocatedObject);
        }
    }

    /**
     * super is never called, so Back only opens the quit dialog and does not finish the activity.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Stops the refresh loop, so the handler no longer holds a runnable that touches this
     * activity's views, and unregisters from the event bus as registered in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();

        stopUpdateStationDetailsRunnable();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the same replace-by-tag and back-stack pattern as showMultiAddressesDialog.
     */
    private void showQuitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("quitDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        QuitDialogFragment quitDialog = QuitDialogFragment.newInstance();
        quitDialog.show(ft, "quitDialog");
    }

    /**
     * Analytics start only in non-debuggable builds, with the same check as onStop, so the start
     * and stop calls always come in pairs.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
            EasyTracker.getInstance().activityStart(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!ApplicationUtils.isDebuggable(getApplicationContext())) {
            EasyTracker.getInstance().activityStop(this);
        }
    }

    /**
     * Switches the more or less label for the new state and repositions the map so the selected
     * marker stays visible above the panel.
     */
    @Override
    public void onSlidingPanelStateChanged(SlidingPanelState state) {
        changeMoreButtonState(currentStation, state);
        centerMapOnMarker(state);
    }

    /**
     * INTERMEDIATE moves the marker to half the map view's right edge and to half of a quarter of
     * its height; for example, a height of 800 gives 800 * 0.25 / 2 = 100, truncated to an int.
     * SMALL centers on the marker if possible. Other states leave the map as it is.
     */
    private void centerMapOnMarker(SlidingPanelState state) {
        if (state == SlidingPanelState.INTERMEDIATE) {
            int mapXMiddle = mapFragment.getView().getRight() / 2;

            final int mapHeight = mapFragment.getView().getHeight();
            int mapYSpace = (int) ((mapHeight * 0.25) / 2);

            mapFragment.moveSelectedMarkerAtPosition(mapXMiddle, mapYSpace);
        }
        else if (state == SlidingPanelState.SMALL) {
            mapFragment.centerMapOnSelectedMarkerIfPossible(null);
        }
    }

    /**
     * Both checkboxes share this listener, so the view id decides which handler runs. Changes made
     * through forceSuggestionCheckboxState or the fill methods never arrive here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.suggestionCheckbox:
                onSuggestionCheckedChanged(isChecked);
                break;
            case R.id.panelFavoriteCheckbox:
                onPanelFavoriteCheckedChanged(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Acts on currentStation, which after a page swipe is the station of the page shown.
     */
    private void onPanelFavoriteCheckedChanged(boolean isChecked) {
        if (isChecked) {
            mapFragment.addFavoriteStation(currentStation);
        }
        else {
            mapFragment.removeFavoriteStationFromMap(currentStation, true);
        }
    }

    /**
     * With no station selected, any change shows a toast and silently resets the box to unchecked,
     * which keeps this method from calling itself again.
     */
    private void onSuggestionCheckedChanged(boolean isChecked) {
        if (currentStation == null) {
            Toast.makeText(this, getString(R.string.noStationSelectedForSuggestion), Toast.LENGTH_SHORT).show();
            forceSuggestionCheckboxState(false);
        }
        else {
            if (isChecked) {
                mapFragment.openSuggestionMode(currentStation);
            }
            else {
                mapFragment.closeSuggestionMode();
            }
        }
    }

    /**
     * Detaching the listener before setChecked keeps code-driven changes from running
     * onSuggestionCheckedChanged. It is reattached right after, so user taps still work.
     */
    private void forceSuggestionCheckboxState(boolean checked) {
        suggestionCheckbox.setOnCheckedChangeListener(null);
        suggestionCheckbox.setChecked(checked);
        suggestionCheckbox.setOnCheckedChangeListener(MainActivity.this);
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll states need no handling.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Also required by the interface; only the final page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position indexes currentMultiStations, the same list the adapter holds; for example,
     * swiping to position 1 fills the header from stations.get(1). For a single-station panel the
     * list is null and nothing happens.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentMultiStations != null && !currentMultiStations.isEmpty()) {
            Station selectedStation = currentMultiStations.get(position);

            if (selectedStation != null) {
                fillStationDetails(selectedStation);
            }
        }

    }
}
