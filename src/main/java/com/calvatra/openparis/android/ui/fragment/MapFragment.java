/*
 * Runs an interactive transit map on top of an extended Google map. It draws bike, car and line
 * stations around a chosen center, the user's named reference points, a proximity circle, and line
 * routes as polylines. Stations are keyed by id in markerByStationId, and stations sharing exact
 * coordinates are merged into one marker whose data is a list, so most lookups handle both single
 * and grouped markers. A load runs centerMapAroundLatLng, then retrieveNearestStation in the
 * background, then installMarkers, which clears the map and reinstalls reference points, favorites
 * and nearby stations. Selection goes through dispatchSelectedStation, which redraws marker icons
 * and notifies the listener; suggestion mode, profiles and EventBus events add further routes and
 * stations. Work is split between AndroidAnnotations @Background and @UiThread methods, with the
 * static mapLock serializing several background drawing paths.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.log.LogWrapper;
import com.calvatra.openparis.android.model.AutoStation;
import com.calvatra.openparis.android.model.BikeStation;
import com.calvatra.openparis.android.model.Couple;
import com.calvatra.openparis.android.model.GeolocatedObject;
import com.calvatra.openparis.android.model.Line;
import com.calvatra.openparis.android.model.LineRoute;
import com.calvatra.openparis.android.model.LineStation;
import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.model.Station;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.AutoStationService;
import com.calvatra.openparis.android.service.BikeStationService;
import com.calvatra.openparis.android.service.ContractService;
import com.calvatra.openparis.android.service.FavoriteStationService;
import com.calvatra.openparis.android.service.LineRouteService;
import com.calvatra.openparis.android.service.LineStationService;
import com.calvatra.openparis.android.service.ProfileService;
import com.calvatra.openparis.android.service.ReferencePointService;
import com.calvatra.openparis.android.ui.event.AllLinesMenuCheckedChangeEvent;
import com.calvatra.openparis.android.ui.event.ChangeAllLinesMenuVisibilityEvent;
import com.calvatra.openparis.android.ui.event.DisableProfileEvent;
import com.calvatra.openparis.android.ui.event.DrawLineRouteWithStationsEvent;
import com.calvatra.openparis.android.ui.event.EnableProfileEvent;
import com.calvatra.openparis.android.ui.event.OpenSuggestionModeEvent;
import com.calvatra.openparis.android.ui.event.ProfileCreatedEvent;
import com.calvatra.openparis.android.ui.event.ResetSuggestionCheckboxEvent;
import com.calvatra.openparis.android.ui.event.SelectMultiMarkerStationEvent;
import com.calvatra.openparis.android.ui.event.ValidateReferencePointDialogEvent;
import com.calvatra.openparis.android.ui.fragment.dialog.MultiMarkerDialogFragment;
import com.calvatra.openparis.android.ui.fragment.dialog.SaveReferencePointDialogFragment;
import com.calvatra.openparis.android.ui.listener.OnStationClickedListener;
import com.calvatra.openparis.android.utils.BitmapMarkerHolder;
import com.calvatra.openparis.android.utils.DistanceUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.res.DimensionPixelSizeRes;
import com.googlecode.androidannotations.annotations.res.IntegerRes;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.mg6.android.maps.extensions.Circle;
import pl.mg6.android.maps.extensions.CircleOptions;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.Polyline;
import pl.mg6.android.maps.extensions.PolylineOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

@EFragment
public class MapFragment extends SupportMapFragment implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLongClickListener {

	/**
	 * Animation length in milliseconds, passed to every animateCamera call that goes through the
	 * private animateCamera helpers.
	 */
	private static final int CAMERA_ANIMATION_DURATION = 600;
	/**
	 * Delay in milliseconds between two runs of updateMarkersRunnable.
	 */
	private static final int ONE_MINUTE = 60 * 1000;
	/**
	 * Upper bound compared with DistanceUtils.getDistanceBetweenTwoCoordinates results in
	 * retrieveNearestStation; the unit is whatever that method returns.
	 */
	private static final double NEAREST_STATIONS_MAX_DISTANCE = 2;
	/**
	 * Count requested from each station service and kept again after the merged list is re-sorted
	 * in getNearestStations; with 1, at most three candidates are reduced to one.
	 */
	private static final int NEAREST_STATIONS_NUMBER = 1;
	private static final Object mapLock = new Object();
	/**
	 * Radius handed to nearestReferencePoint on a long click; an existing point found within it is
	 * centered on instead of opening the save dialog.
	 */
	private static final int REFERENCE_POINT_PROXIMITY = 200;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration lets the onEvent methods below receive bus events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// The map view may be nested several layouts deep, so the transparency is applied
		// recursively from the root view.
		setMapTransparent((ViewGroup) view);
	}

	/**
	 * Walks the view tree depth-first, descending into every ViewGroup and giving each SurfaceView
	 * leaf a transparent background; other views are left untouched.
	 */
	private void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Set in afterViews; every method that touches the map assumes afterViews has already run.
	 */
	private GoogleMap map;
	/**
	 * Supplies areaRadius, currentContract and suggestionRadius.
	 */
	@Pref
	OpenParisPrefs_ prefs;
	@Bean
	BikeStationService bikeStationService;
	@Bean
	AutoStationService autoStationService;
	@Bean
	LineStationService lineStationService;
	@Bean
	LineRouteService lineRouteService;
	@Bean
	FavoriteStationService favoriteStationService;
	@Bean
	ReferencePointService referencePointService;
	@Bean
	BitmapMarkerHolder bitmapHolder;
	@Bean
	ContractService contractService;
	@Bean
	ProfileService profileService;
	/**
	 * Zoom at or above which the stations of the proximity area are shown outside suggestion mode.
	 */
	@IntegerRes
	Integer minZoomLevelMarkers;
	/**
	 * Zoom at or above which the stations of drawn lines are shown outside suggestion mode.
	 */
	@IntegerRes
	Integer maxZoomLevelMarkers;
	/**
	 * Zoom at or above which every marker is shown while suggestion mode is open.
	 */
	@IntegerRes
	Integer suggestionMarkerZoomLevel;
	@DimensionPixelSizeRes
	Integer polylineWidth;
	@DimensionPixelSizeRes
	Integer suggestedPolylineWidth;

	/**
	 * Several ids can point to the same grouped marker. Every path that removes a marker also
	 * removes its ids here, otherwise later lookups would return a marker that is no longer on the
	 * map.
	 */
	private Map<String, Marker> markerByStationId = new HashMap<String, Marker>();
	/**
	 * Reference point names are unique because the validate event rejects names that already
	 * exist, so the name works as a key.
	 */
	private Map<String, Marker> markerByReferencePointName = new HashMap<String, Marker>();
	/**
	 * Last station handed to the listener through showSelectedStation or showSelectedStations;
	 * null once the selection is cleared.
	 */
	private Station currentlyDisplayedStation;
	/**
	 * Point the map was last centered on. centerMapAroundLatLng resets it to null, so it must be
	 * assigned after that call.
	 */
	private GeolocatedObject currentReferencePoint;
	/**
	 * Last zoom seen; onCameraChange compares against it so pure panning does not recompute marker
	 * visibility.
	 */
	private float currentZoom;
	/**
	 * Positions of drawn line and suggestion stations; when it is empty after drawing,
	 * dismissSuggestionProgressDialog closes suggestion mode.
	 */
	private List<LatLng> routeStationsDrawn = new ArrayList<LatLng>();
	private boolean isInSuggestionMode;
	private boolean isShowingLineMarkers;
	private boolean isShowingAllMarkers;
	/**
	 * Loaded by installMarkers. isFavoriteStation tolerates null, but several other methods call
	 * it directly, so installMarkers must run before them.
	 */
	private List<Station> favoriteStations;
	/**
	 * Markers are removed and re-added rather than restyled, so this reference is replaced every
	 * time the selected marker is rebuilt and compared by equals against map markers.
	 */
	private Marker selectedMarker;
	/**
	 * Stations of lines drawn on demand or by profiles; created lazily by drawLineStations, so it
	 * stays null until a first line is drawn.
	 */
	private List<LineStation> drawnLineStations;
	/**
	 * Station that suggestion mode was opened for; kept visible and never removed while the mode
	 * is open.
	 */
	private Station suggestionReferenceStation;
	private List<LineStation> drawnSuggestedLinesStations;
	/**
	 * Polylines added by suggestion mode, removed one by one in closeSuggestionMode and left out
	 * of the redraw in clearMap.
	 */
	private List<Polyline> suggestedPolylines;
	private boolean isShowingAllMarkersInSuggestionMode;
	private List<Profile> profiles;
	/**
	 * Can hold the same route more than once when two active profiles share a line; disableProfile
	 * removes one occurrence and only erases the polyline when none is left.
	 */
	private List<LineRoute> profileLineRoutes = new ArrayList<LineRoute>();
	/**
	 * Lines with at least one station in the proximity area, offered by the all-lines menu;
	 * refilled by installMarkersList after clearMap empties it.
	 */
	private Set<Line> linesInProximityArea = new HashSet<Line>();
	private boolean isShowingAllLinesRouteMenu;
	/**
	 * Created with the fragment, so the refresh runnable runs on the thread that built it.
	 */
	private Handler handler = new Handler();
	private OnStationClickedListener stationSelectedListener;
	private ProgressDialog profileProgressDialog;
	/**
	 * Tested by isInProximityArea; while null no station counts as inside the area.
	 */
	private Circle currentProximityAreaCircle;
	/**
	 * Stations drawn for active profiles; removeDrawnLineStations keeps them and refills
	 * drawnLineStations from this list.
	 */
	private List<LineStation> profileLineStations = new ArrayList<LineStation>();

	/**
	 * Refreshes then schedules itself again one minute later, so once posted it keeps running
	 * until stopUpdateMarkersRunnable removes it.
	 */
	private Runnable updateMarkersRunnable = new Runnable() {
		@Override
		public void run() {
			refreshDisplayedMarkers();
			handler.postDelayed(updateMarkersRunnable, ONE_MINUTE);
		}
	};

	@AfterViews
	void afterViews() {
		// The extended map from the support fragment supplies marker data, clustering flags and
		// displayed-marker queries used throughout.
		map = getExtendedMap();
		map.setMyLocationEnabled(true);
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);
		map.setOnMapLongClickListener(this);
		map.setOnCameraChangeListener(this);
		map.getUiSettings().setAllGesturesEnabled(true);
		// The built-in location button and zoom controls are hidden, so camera moves come only
		// from gestures and this fragment.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		// Starts the minute-by-minute refresh loop right after the map is ready.
		handler.post(updateMarkersRunnable);
	}

	/**
	 * Clears both profile lists before reloading every stored profile. enableProfile runs in the
	 * background, so the lists fill later under mapLock, and loadProfile skips profiles that are
	 * not activated.
	 */
	private void loadProfiles(boolean showProfilesProgressDialog) {
		profileLineRoutes.clear();
		profileLineStations.clear();
		profiles = profileService.all();
		for (Profile profile : profiles) {
			enableProfile(profile, showProfilesProgressDialog);
		}
	}

	/**
	 * For each line of an activated profile, draws its routes and stations in all directions and
	 * records what was drawn, so clearLineRoute and removeDrawnLineStations keep them. The
	 * progress dialog is shown and dismissed only when asked.
	 */
	private void loadProfile(Profile profile, boolean showProfilesProgressDialog) {
		if (profile.isActivated()) {
			if (showProfilesProgressDialog)
				updateProfileProgressDialog(getString(R.string.enablingProfile, profile.getName()));
			List<String> linesName = profile.getLinesName();
			for (String lineName : linesName) {
				// A direction of -1 is neither 0 nor 1, so routes for every direction are fetched.
				List<LineRoute> drawLineRoutes = drawLineRoute(lineName, -1);
				if (drawLineRoutes != null) {
					profileLineRoutes.addAll(drawLineRoutes);
				}
				List<LineStation> drawnLineStations = drawLineStations(lineName, -1, null);
				if (drawnLineStations != null) {
					profileLineStations.addAll(drawnLineStations);
				}
			}
			if (showProfilesProgressDialog)
				dismissProfileProgressDialog();
		}
	}

	@UiThread
	protected void drawProximityArea(LatLng currentLatLng) {
		// Only one proximity circle exists at a time; the previous one is removed before the new
		// one is added.
		if (currentProximityAreaCircle != null) {
			currentProximityAreaCircle.remove();
		}
		Resources resources = getResources();
		// The radius comes from the areaRadius preference and is given in meters, as Google Maps
		// circles use; the same preference bounds the station queries.
		CircleOptions circleOptions = new CircleOptions().center(currentLatLng).radius(prefs.areaRadius().get())
				.strokeColor(resources.getColor(R.color.ebiz)).strokeWidth(3);
		currentProximityAreaCircle = map.addCircle(circleOptions);
	}

	@Override
	public void onMapClick(LatLng clickedPoint) {
		// Taps on the map background are ignored in suggestion mode. Otherwise the first tap
		// closes an open all-lines menu and a later tap clears non-profile routes; both clear the
		// selection.
		if (!isInSuggestionMode) {
			if (isShowingAllLinesRouteMenu) {
				hideAllLinesRouteMenu();
			} else {
				clearLineRouteFromBackgroundThread();
			}
			dispatchSelectedStation(null);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Runs on every camera change, including pans, so bike stations that scroll into view get
		// refreshed.
		refreshDisplayedMarkers();

		// Visibility is recomputed only when the zoom actually changed, and with the rules of the
		// current mode.
		if (isInSuggestionMode && cameraPosition.zoom != currentZoom) {
			currentZoom = cameraPosition.zoom;
			changeMarkersVisibilityInSuggestion();
		} else if (cameraPosition.zoom != currentZoom) {
			currentZoom = cameraPosition.zoom;
			LogWrapper.debug(getClass(), "Current zoom has changed : " + currentZoom);
			changeMarkersVisibility();
		}
	}

	/**
	 * The flag makes this act only when the zoom crosses the threshold, so markers are not shown
	 * or hidden again on every zoom step on the same side.
	 */
	private void changeMarkersVisibilityInSuggestion() {
		if (currentZoom >= suggestionMarkerZoomLevel && !isShowingAllMarkersInSuggestionMode) {
			showAllMarkers(true);
		} else if (currentZoom < suggestionMarkerZoomLevel && isShowingAllMarkersInSuggestionMode) {
			hideAllMarkers();
		}
	}

	/**
	 * Two independent thresholds. With, for example, minZoomLevelMarkers 14 and
	 * maxZoomLevelMarkers 16, zoom 15 shows the area markers while drawn line stations stay
	 * hidden, and zoom 16 shows both.
	 */
	private void changeMarkersVisibility() {
		if (currentZoom >= minZoomLevelMarkers && !isShowingAllMarkers) {
			showAllMarkers(false);
		} else if (currentZoom < minZoomLevelMarkers && isShowingAllMarkers) {
			hideAllMarkers();
		}

		if (currentZoom >= maxZoomLevelMarkers && !isShowingLineMarkers) {
			changeDrawnLineStationsVisibility(true);
		} else if (currentZoom < maxZoomLevelMarkers && isShowingLineMarkers) {
			changeDrawnLineStationsVisibility(false);
		}
	}

	/**
	 * Does nothing, and leaves the flag unchanged, when no line stations are drawn.
	 */
	private void changeDrawnLineStationsVisibility(boolean visible) {
		if (drawnLineStations != null && !drawnLineStations.isEmpty()) {
			synchronized (mapLock) {
				for (LineStation lineStation : drawnLineStations) {
					Marker marker = markerByStationId.get(lineStation.getId());
					// Showing applies to every mapped marker, while hiding skips the selected
					// marker and any marker holding a favorite.
					if (marker != null && (visible || selectedMarker == null || !marker.equals(selectedMarker))
							&& (visible || !isFavoriteStation(marker))) {
						marker.setVisible(visible);
					}
				}
				isShowingLineMarkers = visible;
			}
		}
	}

	@Override
	public void onMapLongClick(LatLng clickedPoint) {
		showSaveReferencePointDialog(clickedPoint);
	}

	/**
	 * A long click near an existing reference point recenters on it; otherwise the save dialog
	 * opens.
	 */
	public void showSaveReferencePointDialog(LatLng clickedPoint) {
		GeolocatedObject referencePoint = getNearestReferencePoint(clickedPoint);
		if (referencePoint != null) {
			centerMapOnReferencePoint(referencePoint);
		} else {
			FragmentActivity activity = getActivity();
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			// Any previous save dialog is removed in the same transaction, so at most one is
			// shown; adding to the back stack lets the back button dismiss it.
			Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("saveReferencePointDialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			SaveReferencePointDialogFragment.newInstance(clickedPoint.latitude, clickedPoint.longitude).show(ft,
					"saveReferencePointDialog");
		}
	}

	private GeolocatedObject getNearestReferencePoint(LatLng clickedPoint) {
		return referencePointService.nearestReferencePoint(clickedPoint.latitude, clickedPoint.longitude,
				REFERENCE_POINT_PROXIMITY);
	}

	/**
	 * The marker is drawn selected before the point is saved, and centering uses the object
	 * returned by add.
	 */
	private void installReferencePoint(GeolocatedObject referencePoint) {
		showReferencePointMarker(referencePoint, true);
		referencePoint = referencePointService.add(referencePoint);
		centerMapOnReferencePoint(referencePoint);
	}

	private void showReferencePointMarker(GeolocatedObject referencePoint, boolean isSelected) {
		BitmapDescriptor icon = bitmapHolder.getReferencePointMarker(isSelected);
		MarkerOptions markerOptions = new MarkerOptions().position(
				new LatLng(referencePoint.getLat(), referencePoint.getLng())).icon(icon);
		// The marker's data is the reference point itself, which is how onMarkerClick and
		// hideAllMarkers recognise it.
		Marker marker = map.addMarker(markerOptions);
		marker.setData(referencePoint);
		LogWrapper.debug(getClass(), "Add referencePoint " + referencePoint.getName() + " - " + isSelected);
		// put replaces only the map entry, not a marker already on the map, so callers that redraw
		// a point remove the old marker first through removeReferencePointMarker.
		markerByReferencePointName.put(referencePoint.getName(), marker);
	}

	/**
	 * Outside suggestion mode, starts a background detail refresh for each bike station whose
	 * single-station marker lies in the visible bounds and is shown, either because all markers
	 * are shown or because it is a favorite. Grouped markers hold a list, so they are skipped.
	 */
	private void refreshDisplayedMarkers() {
		if (!isInSuggestionMode) {
			LatLngBounds camera = map.getProjection().getVisibleRegion().latLngBounds;
			List<Marker> displayedMarkers = map.getDisplayedMarkers();
			for (Marker displayedMarker : displayedMarkers) {
				if (!displayedMarker.isCluster() && camera.contains(displayedMarker.getPosition())) {
					if (isStationMarker(displayedMarker)) {
						Station station = (Station) displayedMarker.getData();
						if (isShowingAllMarkers || favoriteStations.contains(station)) {
							if (station instanceof BikeStation) {
								refreshBikeStationDetails((BikeStation) station);
							}
						}
					}
				}
			}
		}
	}

	private boolean isStationMarker(Marker displayedMarker) {
		return displayedMarker.getData() instanceof Station;
	}

	@Background
	protected void refreshBikeStationDetails(BikeStation bikeStation) {
		if (!isInSuggestionMode) {
			if (isShowingAllMarkers || favoriteStations.contains(bikeStation)) {
				try {
					// A null result stops without redrawing. When the fetch throws, the error is
					// logged and the marker is still redrawn from the station passed in.
					bikeStation = bikeStationService.synchroStationDetails(bikeStation.getId());
					if (bikeStation == null) {
						return;
					}
					bikeStationService.updateStation(bikeStation);
				} catch (JsonParseException e) {
					LogWrapper.error(getClass(), "An error occur during the Json parsing.", e);
				} catch (JsonMappingException e) {
					LogWrapper.error(getClass(), "An error occur during the Json mapping.", e);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The currently displayed station is redrawn with the selected icon so the
				// selection survives the refresh.
				if ((currentlyDisplayedStation != null
						&& TextUtils.equals(bikeStation.getId(), currentlyDisplayedStation.getId()))) {
					updateMarkerFromMainThread(bikeStation, true);
				} else {
					updateMarkerFromMainThread(bikeStation, false);
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(final Marker clickedMarker) {
		// Hidden and cluster markers are ignored; the method still returns true, which tells the
		// map the click was handled so its default marker behaviour does not run.
		if (clickedMarker.isVisible() && !clickedMarker.isCluster()) {
			if (isMultiStationMarker(clickedMarker)) {
				// Grouped markers are built with ArrayList data, which this cast relies on.
				final ArrayList<Station> markerStations = (ArrayList<Station>) clickedMarker.getData();
				// Decides whether every entry is the same stop: all line stations with one line
				// name and one direction. For example, two entries of one line in direction 0
				// count as the same stop; the same line in directions 0 and 1, two lines, or any
				// non-line station do not.
				boolean isSameStation = true;
				int direction = -1;
				String lineName = null;
				for (Station station : markerStations) {
					if (station instanceof LineStation) {
						LineStation lineStation = (LineStation) station;
						if (direction == -1) {
							direction = lineStation.getDirection();
						}
						if (lineName == null) {
							lineName = lineStation.getLine().getLineName();
						} else if (lineStation.getLine().getLineName().equals(lineName)) {
							if (direction == lineStation.getDirection()) {
								continue;
							}
							isSameStation = false;
							break;
						} else {
							isSameStation = false;
							break;
						}
					} else {
						isSameStation = false;
						break;
					}
				}
				// One stop is selected directly with all its entries; anything else opens the
				// chooser dialog, first centering the camera on the marker unless it is already
				// the exact camera target.
				if (isSameStation) {
					dispatchSelectedStationsFromMainThread(markerStations);
				} else {
					if (map.getCameraPosition().target.equals(clickedMarker.getPosition())) {
						showMultiMarkerDialog(markerStations);
					} else {
						centerMapOnSelectedMarkerIfPossible(clickedMarker, new GoogleMap.CancelableCallback() {
							@Override
							public void onFinish() {
								showMultiMarkerDialog(markerStations);
							}

							@Override
							public void onCancel() {
								// Do nothing
							}
						});
					}
				}
			} else {
				// Clicking the current reference point toggles the all-lines menu; any other
				// reference point becomes current by centering on it.
				if (isStationMarker(clickedMarker)) {
					Station station = (Station) clickedMarker.getData();
					dispatchSelectedStationFromMainThread(station);
				} else if (isGeolocatedMarker(clickedMarker)) {
					GeolocatedObject clickedReferencePoint = (GeolocatedObject) clickedMarker.getData();
					if (currentReferencePoint != null && currentReferencePoint.equals(clickedReferencePoint)) {
						if (isShowingAllLinesRouteMenu) {
							hideAllLinesRouteMenu();
						} else {
							prepareAllLinesRouteMenu(clickedMarker.getPosition());
						}
					} else {
						centerMapOnReferencePoint(clickedReferencePoint);
					}
				}
			}
		}
		return true;
	}

	/**
	 * The flag changes only here, in showAllLinesRouteMenu and in clearLineRoute, so posting an
	 * event without using these methods would leave it out of step with the menu.
	 */
	private void hideAllLinesRouteMenu() {
		EventBus.getDefault().post(new ChangeAllLinesMenuVisibilityEvent(false, null));
		isShowingAllLinesRouteMenu = false;
	}

	/**
	 * Zooms to level 14 on the point and computes the menu only when the animation finishes; a
	 * cancelled animation shows no menu.
	 */
	private void prepareAllLinesRouteMenu(LatLng position) {
		animateCamera(position, 14, new GoogleMap.CancelableCallback() {

			@Override
			public void onFinish() {
				calculateAllLineRouteVisibility();
			}

			@Override
			public void onCancel() {
				// Do nothing
			}
		});

	}

	/**
	 * Pairs each line of the proximity area with whether a route polyline of the same line name is
	 * on the map. No menu event is posted when the proximity area has no lines.
	 */
	@Background
	protected void calculateAllLineRouteVisibility() {
		List<Couple<Line, Boolean>> lines = new ArrayList<Couple<Line, Boolean>>();
		List<Polyline> currentPolylines = map.getPolylines();
		for (Line line : linesInProximityArea) {
			boolean isShowing = false;
			for (Polyline polyline : currentPolylines) {
				Object data = polyline.getData();
				if (!isLineRoute(data)) {
					continue;
				}
				LineRoute polylineLineRoute = (LineRoute) data;
				if (polylineLineRoute.getLineName().equals(line.getLineName())) {
					isShowing = true;
					break;
				}
			}
			lines.add(new Couple<Line, Boolean>(line, isShowing));
		}
		if (!linesInProximityArea.isEmpty()) {
			showAllLinesRouteMenu(lines);
		}
	}

	@Background
	protected void drawLineRouteWithStations(String lineName, LineStation referenceStation) {
		// Only a bus reference station limits drawing to its own direction; other stations and a
		// null reference draw every direction.
		int direction = -1;
		if (referenceStation != null && referenceStation.getLine().getLineType().equals(Line.Type.BUS)) {
			direction = referenceStation.getDirection();
		}
		drawLineRoute(lineName, direction);
		drawLineStations(lineName, direction, referenceStation);
		// Posted after both the route and the stations have been requested, though their map
		// changes are posted to the UI thread and may land later.
		EventBus.getDefault().post(new DrawLineRouteWithStationsEvent(lineName));
	}

	private void showAllLinesRouteMenu(List<Couple<Line, Boolean>> lines) {
		EventBus.getDefault().post(new ChangeAllLinesMenuVisibilityEvent(true, lines));
		isShowingAllLinesRouteMenu = true;
	}

	/**
	 * Grouped markers are the only markers whose data is a List.
	 */
	private boolean isMultiStationMarker(Marker marker) {
		return marker.getData() instanceof List;
	}

	/**
	 * Same single-instance pattern as the save dialog: a previous chooser is removed before the
	 * new one is shown and added to the back stack.
	 */
	private void showMultiMarkerDialog(ArrayList<Station> stationsList) {
		FragmentActivity activity = getActivity();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("multiMarkerDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		MultiMarkerDialogFragment.newInstance(stationsList).show(ft, "multiMarkerDialog");
	}

	private boolean isGeolocatedMarker(Marker marker) {
		return marker.getData() instanceof GeolocatedObject;
	}

	/**
	 * When the center falls in a different contract than the stored one, all stations of that
	 * contract are synced first; then the bike stations within the radius are read and installed
	 * on the UI thread.
	 */
	protected void installBikesMarker(LatLng centerPoint, int prefRadius) {
		List<BikeStation> bikeStations;
		String switchTo = contractService.getContractFromLatLng(centerPoint);
		if (switchTo != null && !prefs.currentContract().get().equals(switchTo)) {
			synchroAllStationsDetails(switchTo);
		}
		bikeStations = bikeStationService.allAroundPoint(centerPoint.latitude, centerPoint.longitude, prefRadius);
		showBikesMarker(bikeStations);
	}

	@UiThread
	protected void showBikesMarker(List<BikeStation> bikeStations) {
		for (BikeStation bikeStation : bikeStations) {
			installMarker(bikeStation, false);
		}
	}

	private void synchroAllStationsDetails(String switchTo) {
		try {
			// On success the method returns at once; any parse, mapping or I/O failure falls
			// through to the error toast.
			Collection<BikeStation> bikeStationsList = bikeStationService.synchroAllStationsDetails(switchTo, false);
			bikeStationService.createStations(bikeStationsList);
			return;
		} catch (JsonParseException e) {
			LogWrapper.error(getClass(), "An error occur during the Json parsing.", e);
		} catch (JsonMappingException e) {
			LogWrapper.error(getClass(), "An error occur during the Json mapping.", e);
		} catch (IOException e) {
			e.printStackTrace();
		}
		showToast(getString(R.string.switchContractError));
	}

	@UiThread
	protected void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@UiThread
	protected void dispatchSelectedStationFromMainThread(Station station) {
		dispatchSelectedStation(station);
	}

	@UiThread
	protected void dispatchSelectedStationsFromMainThread(final ArrayList<Station> stations) {
		dispatchSelectedStations(stations);
	}

	/**
	 * The previously selected marker is redrawn unselected before the new one is redrawn selected.
	 * showMarker returns the station read from the marker, or null when the station has no marker,
	 * so the listener receives null in that case.
	 */
	private void dispatchSelectedStation(Station station) {
		if (selectedMarker != null) {
			showMarker(null, selectedMarker, false);
		}

		if (station != null) {
			Marker marker = markerByStationId.get(station.getId());
			station = showMarker(station, marker, true);
		} else {
			selectedMarker = null;
		}
		showSelectedStation(station);
	}

	/**
	 * The first station locates the marker to highlight, while the whole list is handed to the
	 * listener.
	 */
	private void dispatchSelectedStations(final ArrayList<Station> stations) {
		Station station = null;
		if (selectedMarker != null) {
			showMarker(null, selectedMarker, false);
		}

		if (stations != null && !stations.isEmpty()) {
			station = stations.get(0);
			Marker marker = markerByStationId.get(station.getId());
			showMarker(station, marker, true);
		} else {
			selectedMarker = null;
		}
		showSelectedStations(stations);
	}

	/**
	 * Does nothing outside suggestion mode. Suggested stations are removed while
	 * suggestionReferenceStation is still set, so the reference station keeps its marker; the
	 * selection is cleared only when the displayed station is outside the area and is not the
	 * reference station.
	 */
	public void closeSuggestionMode() {
		if (isInSuggestionMode) {
			removeDrawnSuggestedLineStations();
			if (suggestedPolylines != null) {
				for (Polyline polyline : suggestedPolylines) {
					polyline.remove();
				}
				suggestedPolylines = null;
			}

			if (currentlyDisplayedStation != null && !isInProximityArea(currentlyDisplayedStation)
					&& !currentlyDisplayedStation.equals(suggestionReferenceStation)) {
				selectedMarker = null;
				showSelectedStation(null);
			}
			routeStationsDrawn.clear();
			suggestionReferenceStation = null;
			isInSuggestionMode = false;
			// The normal zoom rules are reapplied after the mode flag is cleared.
			changeMarkersVisibility();
			EventBus.getDefault().post(new ResetSuggestionCheckboxEvent());
			// The pending refresh is removed before posting again, so only one refresh chain runs.
			stopUpdateMarkersRunnable();
			handler.post(updateMarkersRunnable);
		}
	}

	/**
	 * Keeps markers inside the proximity area and the reference station; removeStation also keeps
	 * markers that hold a favorite.
	 */
	private void removeDrawnSuggestedLineStations() {
		if (drawnSuggestedLinesStations != null) {
			for (LineStation station : drawnSuggestedLinesStations) {
				if (!isInProximityArea(station)
						&& (suggestionReferenceStation == null || !suggestionReferenceStation.equals(station))) {
					removeStation(station, false);
				}
			}
			drawnSuggestedLinesStations.clear();
		}
	}

	@UiThread
	public void updateMarkerFromMainThread(Station station, boolean isSelected) {
		updateMarker(station, isSelected);
	}

	/**
	 * Redraws a station's marker outside suggestion mode when all markers are shown or the station
	 * is a favorite. removeStationMarker ignores grouped markers, so for a station in a group
	 * installMarker finds its mapped id and returns the existing marker unchanged apart from
	 * possibly unhiding it.
	 */
	public void updateMarker(Station station, boolean isSelected) {
		if (station != null && !isInSuggestionMode) {
			if (isShowingAllMarkers || favoriteStations.contains(station)) {
				removeStationMarker(markerByStationId.get(station.getId()));
				Marker marker = installMarker(station, isSelected);
				if (isSelected) {
					selectedMarker = marker;
				}
			}
		}
	}

	/**
	 * Rebuilds a marker with the selected or unselected icon and updates selectedMarker to the new
	 * marker or null; a null marker gives a null result.
	 */
	private Station showMarker(Station station, Marker marker, boolean isSelected) {
		if (marker != null) {
			Marker newMarker = null;
			boolean visible = false;
			// The rebuilt marker stays visible when line markers are shown, when the station or
			// marker holds a favorite, when all markers are shown and the station is not a line
			// station, when all markers are shown and the displayed station is outside the drawn
			// lines or inside this marker, or when the displayed station is a favorite.
			if (isShowingLineMarkers || isFavoriteStation(station) || isFavoriteStation(marker)
					|| (isShowingAllMarkers && !(station instanceof LineStation))
					|| (isShowingAllMarkers && station instanceof LineStation && drawnLineStations != null
							&& !drawnLineStations.contains(currentlyDisplayedStation))
					|| isFavoriteStation(currentlyDisplayedStation)
					|| (isShowingAllMarkers && markerContainsStation(marker, currentlyDisplayedStation))) {
				visible = true;
			}
			// A grouped marker is rebuilt as a whole, keeping every member.
			if (isMultiStationMarker(marker)) {
				List<Station> markerStations = removeMultiStationMarker(marker);
				newMarker = installMultiStationMarker(markerStations, isSelected, visible);
			} else if (isStationMarker(marker)) {
				station = removeStationMarker(marker);
				newMarker = installMarker(station, isSelected, visible);
			}
			if (isSelected) {
				selectedMarker = newMarker;
			} else {
				selectedMarker = null;
			}
		} else {
			station = null;
		}
		return station;
	}

	/**
	 * Unmaps every member id before removing the marker and returns the member list so the caller
	 * can rebuild the group.
	 */
	private List<Station> removeMultiStationMarker(Marker marker) {
		List<Station> markerStations = null;
		if (marker != null) {
			markerStations = (List<Station>) marker.getData();
			for (Station stationToRemove : markerStations) {
				markerByStationId.remove(stationToRemove.getId());
			}
			marker.remove();
		}
		return markerStations;
	}

	/**
	 * Picks the icon from the group's makeup: one stop (same line and direction) gets the station
	 * icon with the last argument true, one line in several directions gets it with false, and
	 * anything else gets the generic multi-station icon. For example, one line in directions 0 and
	 * 1 keeps isSameLine true but clears isSameStation.
	 */
	private Marker installMultiStationMarker(List<Station> markerStations, boolean isSelected, boolean visible) {
		BitmapDescriptor icon;
		boolean isSameLine = true;
		boolean isSameStation = true;
		String lineName = null;
		int direction = -1;
		for (Station station : markerStations) {
			if (station instanceof LineStation) {
				LineStation lineStation = (LineStation) station;
				if (direction == -1) {
					direction = lineStation.getDirection();
				}
				if (lineName == null) {
					lineName = lineStation.getLine().getLineName();
				} else if (lineStation.getLine().getLineName().equals(lineName)) {
					if (direction == lineStation.getDirection()) {
						continue;
					}
					isSameStation = false;
				} else {
					isSameStation = false;
					isSameLine = false;
					break;
				}
			} else {
				isSameStation = false;
				isSameLine = false;
				break;
			}
		}
		if (isSameStation) {
			icon = bitmapHolder.getStationMarker(markerStations.get(0), isSelected, true);
		} else if (isSameLine) {
			icon = bitmapHolder.getStationMarker(markerStations.get(0), isSelected, false);
		} else {
			icon = bitmapHolder.getMultiStationMarker(isSelected);
		}
		// The group is placed at its first member's position; members share exact coordinates, so
		// any member would give the same point.
		LatLng position = new LatLng(markerStations.get(0).getLat(), markerStations.get(0).getLng());
		MarkerOptions markerOptions = new MarkerOptions().position(position).visible(visible).icon(icon);
		Marker clusteredMarker = map.addMarker(markerOptions);
		clusteredMarker.setData(markerStations);
		// Every member id maps to the new marker, replacing any entry for an old marker.
		for (Station s : markerStations) {
			markerByStationId.put(s.getId(), clusteredMarker);
		}
		return clusteredMarker;
	}

	/**
	 * Favorites are loaded first because the later steps test them, then the selection is cleared
	 * and the map rebuilt: reference points, then stations around the center. With a null center
	 * only favorites and reference points come back.
	 */
	public void installMarkers(LatLng centerPoint, boolean showProfilesProgressDialog) {
		loadFavoriteStations();
		dispatchSelectedStationFromMainThread(null);
		clearMap(showProfilesProgressDialog);
		installReferencePoints();
		retrieveAllStationAroundPoint(centerPoint);
	}

	private void loadFavoriteStations() {
		favoriteStations = favoriteStationService.all();
	}

	@UiThread
	protected void clearMap(boolean showProfilesProgressDialog) {
		// Route polylines are collected before map.clear so they can be redrawn afterwards;
		// suggested routes are taken out of this list since suggestion mode is closed here.
		List<Polyline> currentPolylines = map.getPolylines();
		if (currentPolylines != null && suggestedPolylines != null
				&& !(currentPolylines.isEmpty() || suggestedPolylines.isEmpty())) {
			currentPolylines.removeAll(suggestedPolylines);
		}

		// clear removes markers, polylines and the circle, so both marker maps are emptied right
		// after to match.
		map.clear();
		markerByStationId.clear();
		markerByReferencePointName.clear();

		if (isShowingAllLinesRouteMenu) {
			hideAllLinesRouteMenu();
		}
		linesInProximityArea.clear();
		// Closing suggestion mode here also restarts the refresh loop.
		closeSuggestionMode();
		// Profiles reload in the background, so their routes and stations reappear after this
		// method returns.
		loadProfiles(showProfilesProgressDialog);

		if (currentPolylines != null && !currentPolylines.isEmpty()) {
			// Redrawn polylines keep points, width, color and data, so their LineRoute data still
			// identifies them for later removal.
			for (Polyline polylineToRedraw : currentPolylines) {
				Polyline newPolyline = map.addPolyline(new PolylineOptions().addAll(polylineToRedraw.getPoints())
						.width(polylineToRedraw.getWidth()).color(polylineToRedraw.getColor()));
				newPolyline.setData(polylineToRedraw.getData());
			}
		}

		if (drawnLineStations != null && !drawnLineStations.isEmpty()) {
			for (LineStation station : drawnLineStations) {
				// Drawn line stations come back hidden; the zoom rules show them again, and
				// favorites are forced visible by installMarker.
				installMarker(station, false, false);
			}
		}
	}

	/**
	 * Draws the circle and installs bike stations, then gathers car and line stations in the
	 * radius. Favorites are removed and appended again, so each appears once and is installed
	 * last.
	 */
	private void retrieveAllStationAroundPoint(LatLng centerPoint) {
		List<Station> stations = new ArrayList<Station>();
		if (centerPoint != null) {
			drawProximityArea(centerPoint);
			int prefRadius = prefs.areaRadius().get();
			installBikesMarker(centerPoint, prefRadius);
			List<AutoStation> autoStations = autoStationService.allAroundPoint(centerPoint.latitude,
					centerPoint.longitude, prefRadius);
			List<LineStation> lineStations = lineStationService.allAroundPoint(centerPoint.latitude,
					centerPoint.longitude, prefRadius);
			stations.addAll(autoStations);
			stations.addAll(lineStations);
		}
		if (favoriteStations != null && !favoriteStations.isEmpty()) {
			stations.removeAll(favoriteStations);
			stations.addAll(favoriteStations);
		}
		installMarkersList(stations);
	}

	@UiThread
	protected void installMarkersList(List<Station> stations) {
		// Lines with an empty name are not offered in the all-lines menu.
		for (Station station : stations) {
			if (station instanceof LineStation) {
				LineStation lineStation = (LineStation) station;
				Line line = lineStation.getLine();
				if (!TextUtils.isEmpty(line.getLineName())) {
					linesInProximityArea.add(lineStation.getLine());
				}
			}
			installMarker(station, false);
		}
		// Set even for an empty list, marking the area markers as shown.
		isShowingAllMarkers = true;
	}

	@UiThread
	protected void installReferencePoints() {
		List<GeolocatedObject> referencePoints = referencePointService.all();
		for (GeolocatedObject referencePoint : referencePoints) {
			boolean isSelected = false;
			// The current reference point is drawn with the selected icon.
			if (referencePoint.equals(currentReferencePoint)) {
				isSelected = true;
			}
			showReferencePointMarker(referencePoint, isSelected);
		}
	}

	private Marker installMarker(Station station, boolean isSelected) {
		return installMarker(station, isSelected, true);
	}

	/**
	 * Installs a station, merging it into any marker at exactly the same coordinates. If the id is
	 * already mapped, the marker is only unhidden when it holds the displayed station. A match
	 * with a single-station marker becomes a new group; a match with a group is rebuilt or
	 * extended. Without a match a new marker is added, forced visible for favorites.
	 */
	private Marker installMarker(Station station, boolean isSelected, boolean visible) {
		Marker installedMarker = markerByStationId.get(station.getId());
		if (installedMarker == null) {
			List<Marker> displayedMarkers = map.getMarkers();
			for (Marker marker : displayedMarkers) {
				Object markerData = marker.getData();
				if (markerData instanceof Station) {
					Station markerStation = (Station) markerData;
					// Coordinates are compared with ==, so only identical values group; stations a
					// tiny distance apart keep separate markers.
					if (markerStation.getLat() == station.getLat() && markerStation.getLng() == station.getLng()) {
						List<Station> markerStations = new ArrayList<Station>();
						markerStations.add(markerStation);
						markerStations.add(station);
						boolean isCurrentMarker = false;
						// When the marker being absorbed is selected, the new group is selected
						// and visible and takes over selectedMarker.
						if (selectedMarker != null && selectedMarker.equals(marker)) {
							isCurrentMarker = true;
							isSelected = true;
							visible = true;
						}

						// A favorite inside the absorbed marker keeps the new group visible.
						visible = isFavoriteStation(marker) ? true : visible;
						marker.remove();
						markerByStationId.remove(markerStation.getId());
						installedMarker = installMultiStationMarker(markerStations, isSelected, visible);
						if (isCurrentMarker) {
							selectedMarker = installedMarker;
						}
						return installedMarker;
					}
				} else if (markerData instanceof List) {
					List<Station> markerStations = (List<Station>) markerData;
					// An empty group list stops the scan, and the station gets a marker of its
					// own.
					if (markerStations == null || markerStations.isEmpty()) {
						break;
					}
					boolean isSameLine = isSameLine(markerStations);
					if (markerStations.get(0).getLat() == station.getLat()
							&& markerStations.get(0).getLng() == station.getLng()) {
						// Only two line stations are merged into an existing group; otherwise the
						// station is neither added nor mapped and the existing marker is returned.
						if (markerStations.get(0) instanceof LineStation && station instanceof LineStation) {
							String markerLineName = ((LineStation) markerStations.get(0)).getLine().getLineName();
							String stationLineName = ((LineStation) station).getLine().getLineName();
							// A group mixing lines, or a station of another line, needs a new
							// group and icon; a station of the group's own line is appended below,
							// keeping the existing marker and icon.
							if (!isSameLine || !markerLineName.equals(stationLineName)) {
								// As above, the rebuilt group takes over the selection.
								boolean isCurrentMarker = selectedMarker != null && selectedMarker.equals(marker);
								markerStations.add(station);
								marker.remove();
								for (Station stationToRemove : markerStations) {
									markerByStationId.remove(stationToRemove.getId());
								}
								installedMarker = installMultiStationMarker(markerStations, isSelected || isCurrentMarker,
										visible || isCurrentMarker);
								if (isCurrentMarker) {
									selectedMarker = installedMarker;
								}
								return installedMarker;
							} else {
								// The same list object is set again as data, so later lookups
								// through the marker see the new member.
								markerStations.add(station);
								marker.setData(markerStations);
								markerByStationId.put(station.getId(), marker);
							}
						}
						return marker;
					}
				}
			}
			LatLng position = new LatLng(station.getLat(), station.getLng());
			BitmapDescriptor icon = bitmapHolder.getStationMarker(station, isSelected, true);
			visible = isFavoriteStation(station) ? true : visible;
			MarkerOptions markerOptions = new MarkerOptions().position(position).visible(visible).icon(icon);
			Marker marker = map.addMarker(markerOptions);
			marker.setData(station);
			markerByStationId.put(station.getId(), marker);
			installedMarker = marker;
		} else if (!installedMarker.isVisible()) {
			// An existing hidden marker is unhidden only when it holds the displayed station.
			if (markerContainsStation(installedMarker, currentlyDisplayedStation)) {
				installedMarker.setVisible(true);
			}
		}
		return installedMarker;
	}

	/**
	 * True only for a non-empty list of line stations that all share one line name; directions are
	 * ignored, and null or an empty list gives false.
	 */
	private boolean isSameLine(List<Station> markerStations) {
		boolean isSameLine = false;
		if (markerStations != null && !markerStations.isEmpty()) {
			isSameLine = true;
			String lineName = null;
			for (Station station : markerStations) {
				if (!(station instanceof LineStation)) {
					return false;
				}

				LineStation lineStation = (LineStation) station;
				if (lineName == null) {
					lineName = lineStation.getLine().getLineName();
				} else if (!lineName.equals(lineStation.getLine().getLineName())) {
					return false;
				}
			}
		}
		return isSameLine;
	}

	/**
	 * The favorite is removed from storage and from the in-memory list before its marker is
	 * handled, so the marker no longer counts as a favorite when removeStation checks it.
	 */
	public void removeFavoriteStationFromMap(Station favoriteStation, boolean removeFavorite) {
		if (favoriteStation != null) {
			favoriteStationService.delete(favoriteStation);
			favoriteStations.remove(favoriteStation);
			boolean isRemoved = removeStation(favoriteStation, removeFavorite);

			// When the removed favorite lay outside the area and was selected, the selection is
			// cleared and suggestion mode closed; when its marker stayed and the zoom is below the
			// marker threshold, markers are hidden so it disappears like an ordinary station.
			if (!isInProximityArea(favoriteStation) && markerContainsStation(selectedMarker, favoriteStation)) {
				if (isRemoved) {
					selectedMarker = null;
				}
				dispatchSelectedStation(null);
				closeSuggestionMode();
			} else {
				if (!isRemoved && currentZoom < minZoomLevelMarkers) {
					hideAllMarkers();
				}
			}
		}
	}

	@UiThread
	protected void removeStationFromMainThread(Station station, boolean removeFavorite) {
		removeStation(station, removeFavorite);
	}

	/**
	 * A marker is removed only when the station is mapped, lies outside the proximity area and the
	 * marker holds no favorite; the result reports whether it was removed.
	 */
	private boolean removeStation(Station station, boolean removeFavorite) {
		boolean removed = false;
		if (station != null && !isInProximityArea(station)) {
			Marker marker = markerByStationId.get(station.getId());
			if (marker != null && (removeFavorite || !isFavoriteStation(marker))) {
				if (!removeFavorite || !isFavoriteStation(marker)) {
					if (isStationMarker(marker)) {
						removeStationMarker(marker);
					} else if (isMultiStationMarker(marker)) {
						removeMultiStationMarker(marker);
					}
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * False when no circle has been drawn yet or the station is null.
	 */
	private boolean isInProximityArea(Station station) {
		boolean isInProximityArea = false;

		if (currentProximityAreaCircle != null && station != null) {
			LatLng position = new LatLng(station.getLat(), station.getLng());
			isInProximityArea = currentProximityAreaCircle.contains(position);
		}
		return isInProximityArea;
	}

	/**
	 * Deleting the current reference point reloads the map with no center, leaving only favorites
	 * and reference points, and then clears the current point.
	 */
	public void removeReferencePoint(GeolocatedObject referencePoint) {
		removeReferencePointMarker(referencePoint);
		if (currentReferencePoint != null && currentReferencePoint.equals(referencePoint)) {
			installMarkers(null, false);
			currentReferencePoint = null;
		}
	}

	private void removeReferencePointMarker(GeolocatedObject referencePoint) {
		if (referencePoint != null) {
			Marker marker = markerByReferencePointName.get(referencePoint.getName());
			if (marker != null) {
				markerByReferencePointName.remove(referencePoint.getName());
				marker.remove();
				LogWrapper.debug(getClass(), "Remove referencePoint " + referencePoint.getName());
			}
		}
	}

	/**
	 * Handles only single-station markers; grouped or null markers are left alone and give null.
	 */
	private Station removeStationMarker(Marker marker) {
		Station station;
		if (marker != null && isStationMarker(marker)) {
			station = (Station) marker.getData();
			markerByStationId.remove(station.getId());
			marker.remove();
		} else {
			station = null;
		}
		return station;
	}

	@UiThread
	public void initializeMapPosition() {
		// The map's own location fix is used; without one, the camera fits every marker instead.
		Location currentLocation = getMyLocation();
		if (currentLocation != null) {
			final LatLng centerPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			centerMapAroundLatLng(centerPoint);
		} else {
			centerMapOnAllMarkers();
		}
	}

	/**
	 * Each service returns its nearest stations within the radius, and DistanceUtils keeps the
	 * overall nearest among them.
	 */
	private List<Station> getNearestStations(LatLng centerPoint) {
		List<Station> nearestStations = new ArrayList<Station>();
		int prefRadius = prefs.areaRadius().get();
		List<BikeStation> nearestBikeStations = bikeStationService.getNearestStations(centerPoint.latitude,
				centerPoint.longitude, NEAREST_STATIONS_NUMBER, prefRadius);
		List<AutoStation> nearestAutoStations = autoStationService.getNearestStations(centerPoint.latitude,
				centerPoint.longitude, NEAREST_STATIONS_NUMBER, prefRadius);
		List<LineStation> nearestLineStations = lineStationService.getNearestStations(centerPoint.latitude,
				centerPoint.longitude, NEAREST_STATIONS_NUMBER, prefRadius);

		nearestStations.addAll(nearestBikeStations);
		nearestStations.addAll(nearestAutoStations);
		nearestStations.addAll(nearestLineStations);
		nearestStations = DistanceUtils.getNearestStations(centerPoint.latitude, centerPoint.longitude, nearestStations,
				NEAREST_STATIONS_NUMBER);
		return nearestStations;
	}

	/**
	 * A grouped marker is added once per member id; repeated positions do not change the bounds.
	 */
	@UiThread
	public void centerMapOnAllMarkers() {
		List<LatLng> latLngList = new ArrayList<LatLng>();
		Set<String> keySet = markerByStationId.keySet();
		for (String keyStationId : keySet) {
			Marker marker = markerByStationId.get(keyStationId);
			latLngList.add(marker.getPosition());
		}
		Collection<Marker> referencePointMarkers = markerByReferencePointName.values();
		for (Marker marker : referencePointMarkers) {
			latLngList.add(marker.getPosition());
		}
		centerMapOnLatLng(latLngList);
	}

	public Location getMyLocation() {
		return map.getMyLocation();
	}

	/**
	 * With false, drawn line station markers stay hidden unless selected or favorite, and every
	 * other marker is shown; with true every marker is shown. The camera is then capped at the
	 * high zoom level.
	 */
	public void showAllMarkers(boolean showDrawnLineStations) {
		List<Marker> markers = map.getMarkers();
		markers: for (Marker marker : markers) {
			if (!showDrawnLineStations) {
				if (drawnLineStations == null) {
					marker.setVisible(true);
					continue;
				}
				if (selectedMarker != null && selectedMarker.equals(marker)) {
					marker.setVisible(true);
					continue;
				}
				if (isFavoriteStation(marker)) {
					marker.setVisible(true);
					continue;
				}

				for (LineStation lineStation : drawnLineStations) {
					Marker drawnLineStationMarker = markerByStationId.get(lineStation.getId());
					if (marker.equals(drawnLineStationMarker)) {
						// Do not show if current marker is in drawn line stations
						marker.setVisible(false);
						continue markers;
					}
				}
				// Show if not into drawnLineStation
				marker.setVisible(true);
			} else {
				marker.setVisible(true);
			}
		}
		// Above the high zoom level the camera zooms out to it; otherwise it moves to its current
		// target without changing zoom.
		if (map.getCameraPosition().zoom > getHighZoomLevel()) {
			animateCamera(map.getCameraPosition().target, getHighZoomLevel(), null);
		} else {
			map.animateCamera(CameraUpdateFactory.newLatLng(map.getCameraPosition().target));
		}
		// Only the flag of the current mode is set.
		if (isInSuggestionMode) {
			isShowingAllMarkersInSuggestionMode = true;
		} else {
			isShowingAllMarkers = true;
		}
	}

	/**
	 * Leaves suggestion mode and fits favorites and every reference point. Each favorite must
	 * already have a marker, as installMarkers provides.
	 */
	public void centerOnFavorite() {
		dispatchSelectedStationFromMainThread(null);
		closeSuggestionMode();
		List<LatLng> favoriteLatLngList = new ArrayList<LatLng>();
		for (Station favoriteStation : favoriteStations) {
			Marker favoriteMarker = markerByStationId.get(favoriteStation.getId());
			favoriteLatLngList.add(favoriteMarker.getPosition());
		}
		Collection<Marker> referencePointMarkers = markerByReferencePointName.values();
		for (Marker marker : referencePointMarkers) {
			favoriteLatLngList.add(marker.getPosition());
		}
		centerMapOnLatLng(favoriteLatLngList);
	}

	/**
	 * Hides only markers currently displayed, sparing reference points, favorites, the selected
	 * marker and the suggestion reference station. Outside suggestion mode both the area flag and
	 * the line flag end false.
	 */
	private void hideAllMarkers() {
		List<Marker> markers = map.getDisplayedMarkers();
		for (Marker marker : markers) {
			if ((isGeolocatedMarker(marker) && !isStationMarker(marker) && !marker.isCluster())
					|| isFavoriteStation(marker)) {
				// Do not hide reference point or favorite markers
			} else if (selectedMarker != null && marker.equals(selectedMarker)) {
				// Do not hide selected marker
			} else if (isInSuggestionMode && suggestionReferenceStation != null
					&& suggestionReferenceStation.equals((marker.getData()))) {
				// Do not hide suggestion reference Station
				// marker
			} else {
				marker.setVisible(false);
			}
		}
		if (isInSuggestionMode) {
			isShowingAllMarkersInSuggestionMode = false;
		} else {
			isShowingAllMarkers = false;
			isShowingLineMarkers = false;
		}
	}

	/**
	 * A grouped marker counts as a favorite when any of its members is.
	 */
	private boolean isFavoriteStation(Marker marker) {
		boolean isFavorite = false;
		if (favoriteStations != null && !favoriteStations.isEmpty()) {
			Object data = marker.getData();
			if (data instanceof List) {
				@SuppressWarnings("unchecked")
				List<Station> markerStations = (List<Station>) data;
				for (Station station : markerStations) {
					isFavorite = favoriteStations.contains(station);
					if (isFavorite) {
						return isFavorite;
					}
				}
			} else if (data instanceof Station) {
				Station station = (Station) data;
				isFavorite = favoriteStations.contains(station);
			}
		}
		return isFavorite;
	}

	private boolean isFavoriteStation(Station station) {
		boolean isFavorite = false;
		if (favoriteStations != null && !favoriteStations.isEmpty()) {
			isFavorite = favoriteStations.contains(station);
		}
		return isFavorite;
	}

	/**
	 * Fits the camera to all points, with the height shrunk by a margin resource and a padding
	 * resource. An empty or null list leaves the camera unchanged.
	 */
	@UiThread
	protected void centerMapOnLatLng(List<LatLng> latLngList) {
		if (latLngList != null && !latLngList.isEmpty()) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng latLng : latLngList) {
				builder.include(latLng);
			}
			LatLngBounds bounds = builder.build();

			Resources resources = getResources();
			int boundingBoxHeight = getView().getHeight()
					- resources.getDimensionPixelSize(R.dimen.bounding_box_height_margin);

			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getView().getWidth(),
					boundingBoxHeight, resources.getDimensionPixelSize(R.dimen.bounding_box_padding));
			if (!isInSuggestionMode) {
				map.animateCamera(cameraUpdate);
			} else {
				// In suggestion mode the zoom is read once the animation ends and the suggestion
				// rules applied to it.
				map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {
						currentZoom = map.getCameraPosition().zoom;
						changeMarkersVisibilityInSuggestion();
					}

					@Override
					public void onCancel() {
						// Do nothing
					}
				});
			}
		}
	}

	public void setStationClickedListener(OnStationClickedListener stationClickedListener) {
		this.stationSelectedListener = stationClickedListener;
	}

	/**
	 * Scrolls so the selected marker's anchor lands 50 pixels below the given screen point. For
	 * example, a marker at (300, 800) with target (300, 400) scrolls by (0, 350) and ends at (300,
	 * 450).
	 */
	public void moveSelectedMarkerAtPosition(int xCoordinate, int yCoordinate) {
		Projection projection = map.getProjection();
		if (selectedMarker != null) {
			LatLng currentMarkerPosition = selectedMarker.getPosition();
			Point markerScreenPosition = projection.toScreenLocation(currentMarkerPosition);
			int markerHeight = 50;
			CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(
					markerScreenPosition.x - xCoordinate,
					markerScreenPosition.y - yCoordinate - markerHeight);
			map.animateCamera(cameraUpdate);
		}
	}

	/**
	 * The callback never runs when the marker is null, because no animation is started.
	 */
	public void centerMapOnSelectedMarkerIfPossible(Marker marker, GoogleMap.CancelableCallback callback) {
		if (marker != null) {
			final LatLng latLngMarker = marker.getPosition();
			animateCamera(latLngMarker, callback);
		}
	}

	public void centerMapOnSelectedMarkerIfPossible(GoogleMap.CancelableCallback callback) {
		if (selectedMarker != null) {
			final LatLng latLngMarker = selectedMarker.getPosition();
			animateCamera(latLngMarker, callback);
		}
	}

	private Integer getHighZoomLevel() {
		return getResources().getInteger(R.integer.high_zoom_level);
	}

	/**
	 * The lock is held only while the UI-thread work is posted.
	 */
	@Background
	public void centerMapOnStationFromBackgroundThread(Station station) {
		synchronized (mapLock) {
			installAndCenterOnStationFromMainThread(station);
		}
	}

	@UiThread
	protected void installAndCenterOnStationFromMainThread(Station station) {
		// The first selection reports null when the station has no marker yet; in that case
		// suggestion mode closes, the marker is installed and the station is selected again, then
		// the camera zooms to the high level on it.
		dispatchSelectedStation(station);
		Marker marker = markerByStationId.get(station.getId());
		if (marker == null) {
			closeSuggestionMode();
			installMarker(station, false);
			dispatchSelectedStation(station);
			marker = markerByStationId.get(station.getId());
		}
		LatLng markerPosition = marker.getPosition();
		animateCamera(markerPosition, getHighZoomLevel(), null);
	}

	/**
	 * Only the list and storage are updated; the marker keeps its current look until it is
	 * redrawn.
	 */
	@Background
	public void addFavoriteStation(Station station) {
		if (station != null && !isFavoriteStation(station)) {
			favoriteStations.add(station);
			favoriteStationService.add(station);
		}
	}

	@Background
	public void centerMapOnReferencePointFromBackgroundThread(GeolocatedObject referencePoint) {
		synchronized (mapLock) {
			installAndCenterOnReferencePointFromMainThread(referencePoint);
		}
	}

	public void centerMapOnReferencePoint(GeolocatedObject referencePoint) {
		synchronized (mapLock) {
			installAndCenterOnReferencePoint(referencePoint);
		}
	}

	@UiThread
	protected void installAndCenterOnReferencePointFromMainThread(GeolocatedObject referencePoint) {
		installAndCenterOnReferencePoint(referencePoint);
	}

	/**
	 * The previous point is redrawn unselected, then the new one is installed or redrawn selected.
	 * centerMapAroundLatLng clears currentReferencePoint, so the assignment must come after it.
	 */
	private void installAndCenterOnReferencePoint(GeolocatedObject referencePoint) {
		if (currentReferencePoint != null) {
			showUnselectedReferencePoint(currentReferencePoint);
		}

		if (markerByReferencePointName.get(referencePoint.getName()) == null) {
			installReferencePoint(referencePoint);
		} else {
			showSelectedReferencePoint(referencePoint);
		}

		LatLng centerLatLng = new LatLng(referencePoint.getLat(), referencePoint.getLng());
		centerMapAroundLatLng(centerLatLng);
		currentReferencePoint = referencePoint;
	}

	/**
	 * Icons are not changed in place, so the marker is removed and added again with the selected
	 * icon.
	 */
	private void showSelectedReferencePoint(GeolocatedObject referencePoint) {
		removeReferencePointMarker(referencePoint);
		showReferencePointMarker(referencePoint, true);
	}

	private void showUnselectedReferencePoint(GeolocatedObject referencePoint) {
		removeReferencePointMarker(referencePoint);
		showReferencePointMarker(referencePoint, false);
	}

	/**
	 * Clears the current reference point. The dialog is dismissed at once for a null center,
	 * otherwise by retrieveNearestStation.
	 */
	public void centerMapAroundLatLng(final LatLng centerPoint) {
		currentReferencePoint = null;
		// ProgressDialog.show needs the UI thread, so this method must be called there.
		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait),
				getString(R.string.loadingNearbyStations));
		if (centerPoint == null) {
			progressDialog.dismiss();
		} else {
			retrieveNearestStation(centerPoint, progressDialog);
		}
	}

	/**
	 * Keeps the closest of the nearest stations within NEAREST_STATIONS_MAX_DISTANCE, reloads
	 * markers, zooms to 16, and toasts the distance only if such a station was found.
	 */
	@Background
	protected void retrieveNearestStation(final LatLng centerPoint, ProgressDialog progressDialog) {
		double currentLat = centerPoint.latitude;
		double currentLng = centerPoint.longitude;
		LatLng nearestStationCoordinates = null;
		// Candidates come from getNearestStations and only those within
		// NEAREST_STATIONS_MAX_DISTANCE of the center are kept.
		List<Station> nearestStations = getNearestStations(centerPoint);
		for (Station station : nearestStations) {
			double stationLat = station.getLat();
			double stationLng = station.getLng();
			double distance = DistanceUtils.getDistanceBetweenTwoCoordinates(currentLat, currentLng, stationLat,
					stationLng);
			if (distance <= NEAREST_STATIONS_MAX_DISTANCE) {
				if (nearestStationCoordinates == null) {
					nearestStationCoordinates = new LatLng(stationLat, stationLng);
				} else {
					double nearestStationDistance = DistanceUtils.getDistanceBetweenTwoCoordinates(
							nearestStationCoordinates.latitude, nearestStationCoordinates.longitude, stationLat,
							stationLng);
					if (distance < nearestStationDistance) {
						nearestStationCoordinates = new LatLng(stationLat, stationLng);
					}
				}
			}
		}
		// Dialog messages are posted to the UI thread while installMarkers runs here in the
		// background; the camera then zooms to level 16 on the center.
		changeProgressDialogMessage(progressDialog, getString(R.string.installMarkers));
		installMarkers(centerPoint, false);
		changeProgressDialogMessage(progressDialog, getString(R.string.zoomOnNearbyStations));
		animateCameraFromMainThread(centerPoint, 16, null);
		if (nearestStationCoordinates != null) {
			double distance = DistanceUtils.getDistanceBetweenTwoCoordinates(nearestStationCoordinates.latitude,
					nearestStationCoordinates.longitude, currentLat, currentLng);
			// The distance is measured from the kept station to the center and formatted by
			// DistanceUtils.
			showToast(DistanceUtils.getNearestStationText(getActivity(), distance));
		}
		dismissProgressDialog(progressDialog);
	}

	@UiThread
	protected void changeProgressDialogMessage(ProgressDialog progressDialog, String message) {
		if (progressDialog != null && !TextUtils.isEmpty(message)) {
			progressDialog.setMessage(message);
		}
	}

	@UiThread
	protected void animateCameraFromMainThread(LatLng centerPoint, GoogleMap.CancelableCallback callback) {
		animateCamera(centerPoint, callback);
	}

	/**
	 * newLatLng keeps the current zoom and only moves the target.
	 */
	private void animateCamera(LatLng centerPoint, GoogleMap.CancelableCallback callback) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(centerPoint);
		map.animateCamera(cameraUpdate, CAMERA_ANIMATION_DURATION, callback);
	}

	@UiThread
	protected void animateCameraFromMainThread(LatLng centerPoint, float zoomLevel,
			GoogleMap.CancelableCallback callback) {
		animateCamera(centerPoint, zoomLevel, callback);
	}

	private void animateCamera(LatLng centerPoint, float zoomLevel, GoogleMap.CancelableCallback callback) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(centerPoint, zoomLevel);
		map.animateCamera(cameraUpdate, CAMERA_ANIMATION_DURATION, callback);
	}

	public Station getCurrentlyDisplayedStation() {
		return currentlyDisplayedStation;
	}

	/**
	 * Does nothing while suggestion mode is open. With no suggested lines, a toast names the
	 * suggestion radius and the checkbox is reset; otherwise the mode is set before hideAllMarkers
	 * so that call keeps the reference station and updates the suggestion flag.
	 */
	public void openSuggestionMode(Station station) {
		if (!isInSuggestionMode) {
			ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait),
					getString(R.string.loadingSuggestedLines));

			List<LineStation> lines = lineStationService.getSuggestedStations(station);
			if (lines.isEmpty()) {
				showToast(getString(R.string.noSuggestedLines, prefs.suggestionRadius().get()));
				dismissSuggestionProgressDialog(progressDialog);
				EventBus.getDefault().post(new ResetSuggestionCheckboxEvent());
			} else {
				isInSuggestionMode = true;
				suggestionReferenceStation = station;
				// The bike refresh loop is paused for the whole mode and restarted by
				// closeSuggestionMode.
				stopUpdateMarkersRunnable();
				hideAllMarkers();
				drawSuggestedLinesStations(lines, station, progressDialog);
				EventBus.getDefault().post(new OpenSuggestionModeEvent());
			}
		}
	}

	@Background
	protected void drawSuggestedLinesStations(List<LineStation> lines, Station station, ProgressDialog progressDialog) {
		for (LineStation suggestedStation : lines) {
			List<LineStation> stations = lineStationService.byLineName(suggestedStation.getLine().getLineName());
			if (stations != null && !stations.isEmpty()) {
				drawSuggestedLineStations(stations);
				drawSuggestedLineRoute(suggestedStation.getLine().getLineName());
			}
		}
		final LatLng latLng = new LatLng(station.getLat(), station.getLng());
		animateCameraFromMainThread(latLng, 14, null);
		dismissSuggestionProgressDialog(progressDialog);
	}

	/**
	 * When nothing was drawn, the mode is closed again right after the dialog goes.
	 */
	@UiThread
	protected void dismissSuggestionProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (routeStationsDrawn == null || routeStationsDrawn.isEmpty()) {
			closeSuggestionMode();
		}
	}

	@UiThread
	protected void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	@UiThread
	protected void dismissProfileProgressDialog() {
		if (profileProgressDialog != null) {
			profileProgressDialog.dismiss();
			profileProgressDialog = null;
		}
	}

	/**
	 * Holds mapLock while fetching and installing. The reference station is taken out of the
	 * fetched list and added straight to drawnLineStations, since it already has a marker, so the
	 * returned list excludes it. Returns null when the line has no stations.
	 */
	private List<LineStation> drawLineStations(String lineName, int direction, LineStation referenceStation) {
		List<LineStation> stations;
		synchronized (mapLock) {
			// Only directions 0 and 1 filter the stations
			if (direction != 0 && direction != 1) {
				stations = lineStationService.byLineName(lineName);
			} else {
				stations = lineStationService.byLineName(lineName, direction);
			}
			if (stations != null && !stations.isEmpty()) {
				if (referenceStation != null) {
					stations.remove(referenceStation);
				}
				if (drawnLineStations == null) {
					drawnLineStations = new ArrayList<LineStation>();
				}
				for (LineStation station : stations) {
					installLineStations(station);
				}
				if (referenceStation != null) {
					drawnLineStations.add(referenceStation);
				}

				// The flag is reset and visibility recomputed so the new stations appear if the
				// current zoom allows.
				if (isInSuggestionMode) {
					isShowingAllMarkersInSuggestionMode = false;
				} else {
					isShowingLineMarkers = false;
				}
				refreshMarkersVisibility();
			} else {
				stations = null;
			}
		}
		return stations;
	}

	/**
	 * Stations inside the proximity area already have markers and are skipped; others are recorded
	 * and installed hidden.
	 */
	@UiThread
	protected void installLineStations(LineStation lineStation) {
		if (!isInProximityArea(lineStation)) {
			routeStationsDrawn.add(new LatLng(lineStation.getLat(), lineStation.getLng()));
			drawnLineStations.add(lineStation);
			installMarker(lineStation, false, false);
		}
	}

	@UiThread
	protected void refreshMarkersVisibility() {
		// Resetting the flag makes the change methods show line stations again when the zoom is
		// high enough; below the threshold they stay as they are, since hiding requires the flag
		// to be true.
		currentZoom = map.getCameraPosition().zoom;
		if (isInSuggestionMode) {
			isShowingAllMarkersInSuggestionMode = false;
			changeMarkersVisibilityInSuggestion();
		} else {
			isShowingLineMarkers = false;
			changeMarkersVisibility();
		}
	}

	/**
	 * Every position is recorded, including stations inside the area, and markers are added
	 * hidden.
	 */
	private void drawSuggestedLineStations(List<LineStation> stations) {
		if (drawnSuggestedLinesStations == null) {
			drawnSuggestedLinesStations = new ArrayList<LineStation>();
		}
		for (LineStation station : stations) {
			routeStationsDrawn.add(new LatLng(station.getLat(), station.getLng()));
			installSuggestedMarker(station, false);
		}
		drawnSuggestedLinesStations.addAll(stations);
	}

	/**
	 * Unlike installMarker, no grouping happens: a station that is already mapped or inside the
	 * area is skipped, and others get their own marker with the last icon argument false.
	 */
	@UiThread
	protected void installSuggestedMarker(LineStation station, boolean visible) {
		if (!isInProximityArea(station)) {
			Marker installedMarker = markerByStationId.get(station.getId());
			if (installedMarker == null) {
				LatLng position = new LatLng(station.getLat(), station.getLng());
				BitmapDescriptor icon = bitmapHolder.getStationMarker(station, false, false);
				MarkerOptions markerOptions = new MarkerOptions().position(position).visible(visible).icon(icon);
				Marker marker = map.addMarker(markerOptions);
				marker.setData(station);
				markerByStationId.put(station.getId(), marker);
			}
		}
	}

	@UiThread
	protected void drawSuggestedLineRoute(String lineName) {
		List<LineRoute> lineRoutes = lineRouteService.byLineName(lineName);
		if (lineRoutes != null && !lineRoutes.isEmpty()) {
			if (suggestedPolylines == null) {
				suggestedPolylines = new ArrayList<Polyline>();
			}
			for (LineRoute lineRoute : lineRoutes) {
				String lineColor = lineRoute.getLineColor();
				// The route's color string must be one Color.parseColor accepts, such as a hex
				// string like #RRGGBB.
				PolylineOptions polylineOptions = new PolylineOptions().addAll(lineRoute.getCoordinates())
						.width(suggestedPolylineWidth).color(Color.parseColor(lineColor));
				Polyline polyline = map.addPolyline(polylineOptions);
				polyline.setData(lineRoute);
				suggestedPolylines.add(polyline);
			}
		}
	}

	/**
	 * An empty or duplicate name shows a toast and leaves the dialog open; a valid name is
	 * installed and the dialog dismissed by its tag.
	 */
	public void onEvent(ValidateReferencePointDialogEvent event) {
		String referencePointName = event.referencePointName;
		double lat = event.lat;
		double lng = event.lng;
		if (TextUtils.isEmpty(referencePointName)) {
			Toast.makeText(getActivity(), getString(R.string.pleaseTypeName), Toast.LENGTH_SHORT).show();
		} else if (referencePointService.exist(referencePointName)) {
			Toast.makeText(getActivity(), getString(R.string.nameAlreadyExists, referencePointName), Toast.LENGTH_SHORT)
					.show();
		} else {
			GeolocatedObject geolocatedObject = new GeolocatedObject(referencePointName, lat, lng);
			installReferencePoint(geolocatedObject);

			DialogFragment saveReferencePointDialogFragment = (DialogFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag("saveReferencePointDialog");
			if (saveReferencePointDialogFragment != null) {
				saveReferencePointDialogFragment.dismiss();
			}
		}
	}

	/**
	 * When the chosen station's marker is already the selected one, only the listener is notified;
	 * otherwise the full selection runs. For several stations, the first one's marker decides.
	 */
	public void onEvent(SelectMultiMarkerStationEvent event) {
		ArrayList<Station> selectedStations = event.selectedStations;
		if (selectedStations != null && selectedStations.size() == 1) {
			Marker marker = markerByStationId.get(selectedStations.get(0).getId());
			if (selectedMarker != marker) {
				dispatchSelectedStation(selectedStations.get(0));
			} else {
				showSelectedStation(selectedStations.get(0));
			}
		} else {
			Marker marker = markerByStationId.get(selectedStations.get(0).getId());
			if (selectedMarker != marker) {
				dispatchSelectedStations(selectedStations);
			} else {
				showSelectedStations(selectedStations);
			}
		}
	}

	/**
	 * Notifies the listener and records the station. In suggestion mode, choosing a station that
	 * is in neither the drawn lines nor the suggested lines, with both lists existing, restarts
	 * suggestion mode around it. A line station whose line is not drawn yet gets its route and
	 * stations drawn in the background.
	 */
	private void showSelectedStation(Station selectedStation) {
		if (stationSelectedListener != null) {
			stationSelectedListener.onStationSelected(selectedStation);
		}
		currentlyDisplayedStation = selectedStation;
		if (isInSuggestionMode && selectedStation != null
				&& ((drawnLineStations != null && !drawnLineStations.contains(selectedStation))
						&& (drawnSuggestedLinesStations != null && !drawnSuggestedLinesStations
								.contains(selectedStation)))) {
			closeSuggestionMode();
			clearLineRouteFromBackgroundThread();
			openSuggestionMode(selectedStation);
		}
		if (selectedStation != null && selectedStation instanceof LineStation) {
			if (drawnLineStations == null
					|| (drawnLineStations != null && !drawnLineStations.contains(selectedStation))) {
				LineStation lineStation = (LineStation) selectedStation;
				String lineName = lineStation.getLine().getLineName();
				drawLineRouteWithStations(lineName, lineStation);
			}
		}
	}

	/**
	 * Same flow as showSelectedStation, with the first station of the list standing for the
	 * selection.
	 */
	private void showSelectedStations(ArrayList<Station> selectedStations) {
		if (stationSelectedListener != null) {
			stationSelectedListener.onStationsSelected(selectedStations);
		}
		Station selectedStation = null;
		if (selectedStations != null && !selectedStations.isEmpty()) {
			selectedStation = selectedStations.get(0);
		}
		currentlyDisplayedStation = selectedStation;
		if (isInSuggestionMode
				&& selectedStation != null
				&& ((drawnLineStations != null && !drawnLineStations.contains(selectedStation)) && (drawnSuggestedLinesStations != null && !drawnSuggestedLinesStations
						.contains(selectedStation)))) {
			closeSuggestionMode();
			clearLineRouteFromBackgroundThread();
			openSuggestionMode(selectedStation);
		}
		if (selectedStation != null && selectedStation instanceof LineStation) {
			if (drawnLineStations == null
					|| (drawnLineStations != null && !drawnLineStations.contains(selectedStation))) {
				LineStation lineStation = (LineStation) selectedStation;
				String lineName = lineStation.getLine().getLineName();
				drawLineRouteWithStations(lineName, lineStation);
			}
		}
	}

	@Background
	protected void clearLineRouteFromBackgroundThread() {
		clearLineRoute();
	}

	/**
	 * Removes every route polyline not listed in profileLineRoutes, including suggested routes,
	 * then the drawn and suggested stations. The menu flag is cleared without posting a hide
	 * event.
	 */
	private void clearLineRoute() {
		synchronized (mapLock) {
			List<Polyline> polylines = map.getPolylines();
			if (polylines != null) {
				for (Polyline polyline : polylines) {
					Object data = polyline.getData();
					if (isLineRoute(data)) {
						LineRoute polylineLineRoute = (LineRoute) data;
						boolean isProfile = false;
						for (LineRoute profileLineRoute : profileLineRoutes) {
							if (polylineLineRoute.equals(profileLineRoute)) {
								isProfile = true;
								break;
							}
						}
						if (!isProfile) {
							removePolylineFromMainThread(polyline);
						}
					}
				}
			}
			removeDrawnLineStations();
			removeDrawnSuggestedLineStations();
			isShowingAllLinesRouteMenu = false;
		}
	}

	/**
	 * Keeps the displayed station, profile stations and the selected marker's stations, then
	 * refills the list with profile stations so the zoom rules still cover them.
	 */
	private void removeDrawnLineStations() {
		if (drawnLineStations != null) {
			for (LineStation drawnLineStation : drawnLineStations) {
				if (!drawnLineStation.equals(currentlyDisplayedStation)
						&& !profileLineStations.contains(drawnLineStation)
						&& !markerContainsStation(selectedMarker, drawnLineStation)) {
					removeStationFromMainThread(drawnLineStation, false);
				}
			}
			drawnLineStations.clear();
			drawnLineStations.addAll(profileLineStations);
		}
	}

	/**
	 * A single-station marker matches by equals and a grouped marker matches when any member
	 * equals the station; null arguments give false.
	 */
	private boolean markerContainsStation(Marker marker, Station station) {
		boolean contains = false;
		if (marker != null && station != null && marker.getData() != null) {
			Object markerData = marker.getData();
			if (isStationMarker(marker)) {
				contains = station.equals(markerData);
			} else if (isMultiStationMarker(marker)) {
				@SuppressWarnings("unchecked")
				List<Station> markerStations = (List<Station>) markerData;
				for(Station markerStation: markerStations) {
					if(station.equals(markerStation)) {
						contains = true;
						break;
					}
				}
			}
		}
		return contains;
	}

	/**
	 * Skips routes already drawn, comparing with the polylines present at the start, and posts the
	 * rest to the UI thread. Returns every route of the line, already drawn or not, so profile
	 * bookkeeping counts them; null when there are none.
	 */
	private List<LineRoute> drawLineRoute(String lineName, int direction) {
		List<LineRoute> lineRoutes;
		if (direction != 0 && direction != 1) {
			lineRoutes = lineRouteService.byLineName(lineName);
		} else {
			lineRoutes = lineRouteService.byLineName(lineName, direction);
		}
		if (lineRoutes != null && !lineRoutes.isEmpty()) {
			List<Polyline> currentPolylines = map.getPolylines();
			for (LineRoute lineRoute : lineRoutes) {
				boolean alreadyDrawn = false;
				for (Polyline polyline : currentPolylines) {
					Object data = polyline.getData();
					if (isLineRoute(data)) {
						LineRoute polylineLineRoute = (LineRoute) data;
						if (polylineLineRoute.equals(lineRoute)) {
							alreadyDrawn = true;
							break;
						}
					}
				}

				if (!alreadyDrawn) {
					PolylineOptions polylineOptions = new PolylineOptions().addAll(lineRoute.getCoordinates())
							.width(polylineWidth).color(Color.parseColor(lineRoute.getLineColor()));
					addPolylineFromMainThread(polylineOptions, lineRoute);
				}
			}
		} else {
			lineRoutes = null;
		}
		return lineRoutes;
	}

	@UiThread
	protected void addPolylineFromMainThread(PolylineOptions polylineOptions, Object data) {
		Polyline polyline = map.addPolyline(polylineOptions);
		if (data != null) {
			polyline.setData(data);
		}
	}

	public void onEvent(DisableProfileEvent event) {
		Profile profile = event.disabledProfile;
		disableProfile(profile);
	}

	/**
	 * For each line, removes one occurrence of each drawn route from profileLineRoutes, then one
	 * occurrence of each station from both station lists. A station no longer held by another
	 * profile is deselected if displayed and its marker removed; clearLineRoute then sweeps the
	 * remaining non-profile routes.
	 */
	@Background
	protected void disableProfile(Profile profile) {
		synchronized (mapLock) {
			updateProfileProgressDialog(getString(R.string.disablingProfile, profile.getName()));
			List<String> linesName = profile.getLinesName();
			for (String lineName : linesName) {
				List<LineRoute> lineRoutes = lineRouteService.byLineName(lineName);
				List<Polyline> currentPolylines = map.getPolylines();
				for (LineRoute lineRoute : lineRoutes) {
					for (Polyline polyline : currentPolylines) {
						Object data = polyline.getData();
						if (isLineRoute(data)) {
							LineRoute polylineLineRoute = (LineRoute) data;
							if (polylineLineRoute.equals(lineRoute)) {
								profileLineRoutes.remove(lineRoute);
								// Keep the route drawn while another profile still uses it
								if (!profileLineRoutes.contains(lineRoute)) {
									removePolylineFromMainThread(polyline);
								}
								break;
							}
						}
					}
				}

				List<LineStation> lines = lineStationService.byLineName(lineName);
				for (LineStation lineStation : lines) {
					drawnLineStations.remove(lineStation);
					profileLineStations.remove(lineStation);
					if (!profileLineStations.contains(lineStation)) {
						if (currentlyDisplayedStation != null && lineStation.equals(currentlyDisplayedStation)) {
							dispatchSelectedStationFromMainThread(null);
						}
						removeStationFromMainThread(lineStation, false);
						drawnLineStations.remove(lineStation);
						profileLineStations.remove(lineStation);
					}
				}
			}
			profiles.remove(profile);
			clearLineRoute();
			dismissProfileProgressDialog();
		}
	}

	@UiThread
	protected void removePolylineFromMainThread(Polyline polyline) {
		polyline.remove();
	}

	private boolean isLineRoute(Object object) {
		return object != null && object instanceof LineRoute;
	}

	/**
	 * Enabling shows the profile progress dialog; loadProfile still skips profiles that are not
	 * activated.
	 */
	public void onEvent(EnableProfileEvent event) {
		Profile profile = event.enabledProfile;
		enableProfile(profile, true);
	}

	public void onEvent(ProfileCreatedEvent event) {
		Profile profile = event.profile;
		if (profile != null) {
			enableProfile(profile, true);
		}
	}

	/**
	 * A checked line is drawn in every direction with its stations; an unchecked line has its
	 * routes and stations removed.
	 */
	public void onEvent(AllLinesMenuCheckedChangeEvent event) {
		String lineName = event.lineName;
		boolean isChecked = event.isChecked;
		if (isChecked) {
			drawLineRouteWithStations(lineName, null);
		} else {
			removeLineRouteWithStations(lineName);
		}
	}

	private void removeLineRouteWithStations(String lineName) {
		removeLineRoute(lineName);
		removeLineStations(lineName);
	}

	/**
	 * Each station is deselected if displayed and taken off the drawn list; its marker is removed
	 * only under removeStation's rules, so area and favorite markers stay.
	 */
	private void removeLineStations(String lineName) {
		List<LineStation> lines = lineStationService.byLineName(lineName);
		for (LineStation lineStation : lines) {
			drawnLineStations.remove(lineStation);
			if (currentlyDisplayedStation != null && lineStation.equals(currentlyDisplayedStation)) {
				dispatchSelectedStationFromMainThread(null);
			}
			removeStationFromMainThread(lineStation, false);
		}
	}

	/**
	 * Removes every polyline of the line by name, profile and suggested routes included, unlike
	 * clearLineRoute.
	 */
	private void removeLineRoute(String lineName) {
		synchronized (mapLock) {
			List<Polyline> polylines = map.getPolylines();
			if (polylines != null) {
				for (Polyline polyline : polylines) {
					Object data = polyline.getData();
					if (isLineRoute(data)) {
						LineRoute polylineLineRoute = (LineRoute) data;
						if (polylineLineRoute.getLineName().equals(lineName)) {
							removePolylineFromMainThread(polyline);
						}
					}
				}
			}
		}
	}

	/**
	 * Reuses a single dialog across profiles, shown indeterminate and not cancelable, and only
	 * updates its message while it exists.
	 */
	@UiThread
	protected void updateProfileProgressDialog(String message) {
		if (profileProgressDialog == null) {
			profileProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait), message, true,
					false);
		} else {
			profileProgressDialog.setMessage(message);
		}
	}

	@Background
	protected void enableProfile(Profile profile, boolean showProfilesProgressDialog) {
		synchronized (mapLock) {
			loadProfile(profile, showProfilesProgressDialog);
		}
	}

	/**
	 * Requires favoriteStations to be loaded by installMarkers.
	 */
	public boolean hasFavorite() {
		return !favoriteStations.isEmpty() || !markerByReferencePointName.isEmpty();
	}

	/**
	 * One name per route polyline, so a line drawn as several routes appears several times. The
	 * result is null when there are no polylines at all, but an empty list when polylines exist
	 * and none carries a LineRoute.
	 */
	public List<String> getDrawnLines() {
		List<String> drawnLines = new ArrayList<String>();
		List<Polyline> polylines = map.getPolylines();
		if (polylines != null && !polylines.isEmpty()) {
			for (Polyline polyline : polylines) {
				Object data = polyline.getData();
				if (isLineRoute(data)) {
					LineRoute lineRoute = (LineRoute) data;
					drawnLines.add(lineRoute.getLineName());
				}
			}
		} else {
			drawnLines = null;
		}
		return drawnLines;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops event delivery to a destroyed fragment, and stopping the loop keeps
		// the handler from posting refreshes for it.
		EventBus.getDefault().unregister(this);
		stopUpdateMarkersRunnable();
	}

	private void stopUpdateMarkersRunnable() {
		handler.removeCallbacks(updateMarkersRunnable);
	}

}
