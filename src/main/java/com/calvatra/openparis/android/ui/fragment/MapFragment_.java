/*
 * Subclass of MapFragment that fills the parent's fields and sends many of its methods to other
 * threads. onCreate first loads preferences, pixel sizes and zoom integers from resources, the
 * marker bitmap holder and eight service objects. After the parent has built its view,
 * onViewCreated calls afterSetContentView_ on each of those nine helpers and then runs afterViews.
 * Each overridden public method wraps the matching superclass call in a Runnable and returns at
 * once: map and dialog work is posted to handler_, and heavier work goes to BackgroundExecutor.
 * New instances come from builder(), which attaches an argument Bundle.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AutoStationService_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.ContractService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.LineRouteService_;
import com.calvatra.openparis.android.service.LineStationService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.calvatra.openparis.android.service.ReferencePointService_;
import com.calvatra.openparis.android.utils.BitmapMarkerHolder_;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Polyline;
import pl.mg6.android.maps.extensions.PolylineOptions;

public final class MapFragment_
    extends MapFragment
{

    /**
     * Holds the view returned by the parent's onCreateView; findViewById searches it and returns
     * null while it is unset.
     */
    private View contentView_;
    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs the fragment, and every posted task runs on that thread; constructing on a thread
     * without a Looper throws.
     */
    private Handler handler_ = new Handler();

    /**
     * Reads activity resources and fetches each helper through its getInstance_ factory, so
     * getActivity() must already be non-null; onCreate is the only caller shown.
     * savedInstanceState is accepted but never read.
     */
    private void init_(Bundle savedInstanceState) {
        prefs = new OpenParisPrefs_(getActivity());
        Resources resources_ = getActivity().getResources();
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density, so both polyline widths are ints in pixels, not dp.
        suggestedPolylineWidth = resources_.getDimensionPixelSize(R.dimen.suggested_polyline_width);
        polylineWidth = resources_.getDimensionPixelSize(R.dimen.polyline_width);
        // The min and max marker zoom levels and the suggestion zoom level are plain resource
        // integers; nothing here checks that min is below max.
        minZoomLevelMarkers = resources_.getInteger(R.integer.min_zoom_level_markers);
        maxZoomLevelMarkers = resources_.getInteger(R.integer.max_zoom_level_markers);
        suggestionMarkerZoomLevel = resources_.getInteger(R.integer.suggestion_marker_zoom_level);
        // Each helper is passed the activity as context; the casts in afterSetContentView_ depend
        // on these fields holding these concrete types.
        bitmapHolder = BitmapMarkerHolder_.getInstance_(getActivity());
        lineRouteService = LineRouteService_.getInstance_(getActivity());
        bikeStationService = BikeStationService_.getInstance_(getActivity());
        contractService = ContractService_.getInstance_(getActivity());
        autoStationService = AutoStationService_.getInstance_(getActivity());
        profileService = ProfileService_.getInstance_(getActivity());
        lineStationService = LineStationService_.getInstance_(getActivity());
        referencePointService = ReferencePointService_.getInstance_(getActivity());
        favoriteStationService = FavoriteStationService_.getInstance_(getActivity());
    }

    /**
     * init_ runs before super.onCreate, so the parent's onCreate already sees prefs, the resource
     * values and all services set instead of null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Calls afterSetContentView_ on the bitmap holder and on every service before afterViews, so
     * those helpers finish their own setup before the parent's view logic uses them. A
     * ClassCastException follows if any of these fields was reassigned to another implementation
     * before the view was created.
     */
    private void afterSetContentView_() {
        ((BitmapMarkerHolder_) bitmapHolder).afterSetContentView_();
        ((LineRouteService_)lineRouteService).afterSetContentView_();
        ((BikeStationService_)bikeStationService).afterSetContentView_();
        ((ContractService_)contractService).afterSetContentView_();
        ((AutoStationService_)autoStationService).afterSetContentView_();
        ((ProfileService_)profileService).afterSetContentView_();
        ((LineStationService_)lineStationService).afterSetContentView_();
        ((ReferencePointService_)referencePointService).afterSetContentView_();
        ((FavoriteStationService_)favoriteStationService).afterSetContentView_();
        afterViews();
    }

    /**
     * Keeps the parent's view so findViewById can search it; a null return from the parent leaves
     * contentView_ null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    /**
     * super.onViewCreated runs first, so afterViews runs only after the parent has finished
     * handling the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has stored a view, for example when called from onCreate,
     * instead of throwing.
     */
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id) ;
    }

    /**
     * A fragment builder for creating a {@link MapFragment} fragment using the FragmentBuilder pattern.
     *
     */
    public static class FragmentBuilder_ {

        /**
         * Starts empty and is passed to the fragment as its arguments; no setter is shown, so
         * fragments built here get an empty Bundle.
         */
        private Bundle args_ = new Bundle();

        /**
         * Private, so builder() is the only way to obtain a builder.
         */
        private FragmentBuilder_() {
            super();
        }

        /**
         * Each call creates a new fragment but hands it the same args_ Bundle, so two fragments
         * from one builder share one arguments object.
         */
        public MapFragment build() {
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

    public static FragmentBuilder_ builder() {
        return new MapFragment_.FragmentBuilder_();
    }

    /**
     * Posts the call to handler_ and returns before the markers change; the list reference is
     * kept, not copied, so changes the caller makes to it before the task runs are what gets
     * drawn.
     */
    public void showBikesMarker(final List<BikeStation> bikeStations) {
        handler_.post(new Runnable() {

            public void run() {
                try {
                    MapFragment_.super.showBikesMarker(bikeStations);
                } catch (RuntimeException e) {
                    // Only RuntimeException is caught, and it is logged rather than rethrown,
                    // because the caller has already returned and cannot receive it; Errors still
                    // propagate on the handler thread.
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Posted calls run one at a time in the order they were posted, so calling this and then
     * updateMarkerFromMainThread for the same station installs it before updating it.
     */
    public void installAndCenterOnStationFromMainThread(final Station station) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installAndCenterOnStationFromMainThread(station);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Returns at once; the line station is installed only when the handler's Looper reaches this
     * task.
     */
    public void installLineStations(final LineStation lineStation) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installLineStations(lineStation);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Useful after a zoom or profile change made on another thread, since the visibility pass then
     * runs on the handler thread.
     */
    public void refreshMarkersVisibility() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.refreshMarkersVisibility();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Posted rather than run directly, so calling it from onCreate queues it behind any earlier
     * tasks already on the handler.
     */
    public void initializeMapPosition() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.initializeMapPosition();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The LatLng reference is captured as given; the task draws around that point even if the
     * caller later moves the camera.
     */
    public void drawProximityArea(final LatLng latLng) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.drawProximityArea(latLng);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The dialog is dismissed only when the task runs, so it stays on screen until tasks posted
     * earlier have finished.
     */
    public void dismissSuggestionProgressDialog(final ProgressDialog progressDialog) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.dismissSuggestionProgressDialog(progressDialog);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Both arguments are captured at call time; for example, calling with removeFavorite true and
     * then false posts two separate tasks that each keep their own flag.
     */
    public void removeStationFromMainThread(final Station station, final boolean removeFavorite) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.removeStationFromMainThread(station, removeFavorite);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Runs the parent's single-station dispatch on the handler thread, after any marker updates
     * posted before it.
     */
    public void dispatchSelectedStationFromMainThread(final Station station) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.dispatchSelectedStationFromMainThread(station);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Same queued dismissal as dismissSuggestionProgressDialog, for the dialog passed by the
     * caller.
     */
    public void dismissProgressDialog(final ProgressDialog dialog) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.dismissProgressDialog(dialog);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Queues the parent's suggested-marker install with the visibility flag as it was when this
     * method was called.
     */
    public void installSuggestedMarker(final LineStation lineStation, final boolean visible) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installSuggestedMarker(lineStation, visible);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Overload with an explicit zoom; the float is copied into the task, while the callback object
     * is passed on as the same reference.
     */
    public void animateCameraFromMainThread(final LatLng newLatLng, final float newZoom, final GoogleMap.CancelableCallback callback) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.animateCameraFromMainThread(newLatLng, newZoom, callback);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Changes the dialog text from any thread by posting it; two quick calls apply in order, so
     * the second message is the one left showing.
     */
    public void changeProgressDialogMessage(final ProgressDialog progressDialog, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.changeProgressDialogMessage(progressDialog, message);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Fitting the camera is queued, so markers installed by tasks posted earlier are already in
     * place when it runs.
     */
    public void centerMapOnAllMarkers() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.centerMapOnAllMarkers();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The list is held by reference until the task runs; clearing it in the meantime means no
     * markers get installed.
     */
    public void installMarkersList(final List<Station> stations) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installMarkersList(stations);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Removes the polyline on the handler thread; calling it twice for the same polyline queues
     * two removals.
     */
    public void removePolylineFromMainThread(final Polyline polyline) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.removePolylineFromMainThread(polyline);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Overload without a zoom argument; what the parent does about zoom here is left to its own
     * method.
     */
    public void animateCameraFromMainThread(final LatLng newLatLng, final GoogleMap.CancelableCallback callback) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.animateCameraFromMainThread(newLatLng, callback);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Takes an ArrayList rather than a List, matching the parent signature; the list is handed
     * over by reference.
     */
    public void dispatchSelectedStationsFromMainThread(final ArrayList<Station> stations) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.dispatchSelectedStationsFromMainThread(stations);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Takes no arguments, so whatever reference points the parent reads are read when the task
     * runs, not when it is posted.
     */
    public void installReferencePoints() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installReferencePoints();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The line name is captured as a String; a null name is passed through unchanged to the
     * parent.
     */
    public void drawSuggestedLineRoute(final String lineName) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.drawSuggestedLineRoute(lineName);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Queued like the other dialog calls, so any profile progress message posted earlier is shown
     * before the dialog is dismissed.
     */
    public void dismissProfileProgressDialog() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.dismissProfileProgressDialog();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The list reference is captured; an empty or changed list at run time is what the parent
     * receives.
     */
    public void centerMapOnLatLng(final List<LatLng> latLngList) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.centerMapOnLatLng(latLngList);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The data object is attached as given with no copy or type check, so its type is for the
     * parent to decide.
     */
    public void addPolylineFromMainThread(final PolylineOptions polylineOptions, final Object data) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.addPolylineFromMainThread(polylineOptions, data);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Posted, so markers installed by tasks posted after this call survive the clear, while those
     * posted before it are cleared.
     */
    public void clearMap(final boolean showProfilesProgressDialog) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.clearMap(showProfilesProgressDialog);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The selected flag is copied into the task; for example, posting true and then false leaves
     * the marker unselected once both have run.
     */
    public void updateMarkerFromMainThread(final Station station, final boolean isSelected) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.updateMarkerFromMainThread(station, isSelected);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Counterpart of installAndCenterOnStationFromMainThread for a GeolocatedObject reference
     * point, queued on the same handler.
     */
    public void installAndCenterOnReferencePointFromMainThread(final GeolocatedObject referencePoint) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.installAndCenterOnReferencePointFromMainThread(referencePoint);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Posts the text change so a background task such as enableProfile can report progress without
     * touching the dialog itself.
     */
    public void updateProfileProgressDialog(final String message) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.updateProfileProgressDialog(message);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Shows the toast from the handler thread, so it is safe to call from BackgroundExecutor
     * tasks.
     */
    public void showToast(final String message) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.showToast(message);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Runs on BackgroundExecutor rather than handler_, so the parent's work here happens off the
     * handler thread and can post its results through the posting methods above; the dialog
     * reference is passed along unchanged.
     */
    public void drawSuggestedLinesStations(final List<LineStation> suggestedLines, final Station station, final ProgressDialog progressDialog) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.drawSuggestedLinesStations(suggestedLines, station, progressDialog);
                } catch (RuntimeException e) {
                    // As with posted tasks, a RuntimeException is only logged, so the caller must
                    // not wait on a result that may never arrive, such as a dialog that is never
                    // dismissed.
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Nothing here orders background tasks against each other or against posted tasks, so this may
     * run before or after calls made just before it.
     */
    public void centerMapOnReferencePointFromBackgroundThread(final GeolocatedObject referencePoint) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.centerMapOnReferencePointFromBackgroundThread(referencePoint);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The station is handed to the background task by reference; changes the caller makes to it
     * before the task runs are what gets stored.
     */
    public void addFavoriteStation(final Station station) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.addFavoriteStation(station);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The showProfilesProgressDialog flag is captured with the profile and passed through
     * unchanged.
     */
    public void enableProfile(final Profile profile, final boolean showProfilesProgressDialog) {
        // Returns before the parent starts enabling the profile; callers should not expect its
        // markers to exist yet.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.enableProfile(profile, showProfilesProgressDialog);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The center point is read at call time. Later camera moves do not change the position this
     * task uses.
     */
    public void retrieveNearestStation(final LatLng centerPoint, final ProgressDialog progressDialog) {
        // The progress dialog is captured with the point, so the parent can dismiss it when the
        // search ends.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.retrieveNearestStation(centerPoint, progressDialog);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Both the line name and the reference station are captured when this is called and passed
     * unchanged to the parent's background method.
     */
    public void drawLineRouteWithStations(final String lineName, final LineStation referenceStation) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.drawLineRouteWithStations(lineName, referenceStation);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Queued on BackgroundExecutor despite clearing drawn routes; any later
     * drawLineRouteWithStations call may finish before or after it.
     */
    public void clearLineRouteFromBackgroundThread() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.clearLineRouteFromBackgroundThread();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Mirror of enableProfile without the dialog flag; the profile reference is passed unchanged.
     */
    public void disableProfile(final Profile profile) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.disableProfile(profile);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Takes no arguments, so the routes and zoom it reads are whatever the parent holds when the
     * background task actually starts.
     */
    public void calculateAllLineRouteVisibility() {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.calculateAllLineRouteVisibility();
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The refresh happens off the calling thread; any update to the station's marker must come
     * back through the posting methods.
     */
    public void refreshBikeStationDetails(final BikeStation bikeStation) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.refreshBikeStationDetails(bikeStation);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Counterpart of centerMapOnReferencePointFromBackgroundThread for a Station; the camera move
     * itself depends on the parent posting back to the handler.
     */
    public void centerMapOnStationFromBackgroundThread(final Station station) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    MapFragment_.super.centerMapOnStationFromBackgroundThread(station);
                } catch (RuntimeException e) {
                    Log.e("MapFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
