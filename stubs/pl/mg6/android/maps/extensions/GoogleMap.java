// Stand-in for the android-maps-extensions 2.x GoogleMap.
package pl.mg6.android.maps.extensions;

import java.util.List;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public interface GoogleMap {

	Circle addCircle(CircleOptions circleOptions);

	Marker addMarker(MarkerOptions markerOptions);

	Polyline addPolyline(PolylineOptions polylineOptions);

	void animateCamera(CameraUpdate update);

	void animateCamera(CameraUpdate update, CancelableCallback callback);

	void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback);

	/**
	 * Removes every marker, polyline and circle.
	 */
	void clear();

	CameraPosition getCameraPosition();

	/**
	 * A new list of the visible markers.
	 */
	List<Marker> getDisplayedMarkers();

	/**
	 * A new list of all markers, hidden ones included.
	 */
	List<Marker> getMarkers();

	/**
	 * A new list of the polylines.
	 */
	List<Polyline> getPolylines();

	/**
	 * The device's last known location, or null while the my-location layer is off.
	 */
	Location getMyLocation();

	Projection getProjection();

	UiSettings getUiSettings();

	void setMyLocationEnabled(boolean enabled);

	void setOnCameraChangeListener(OnCameraChangeListener listener);

	void setOnMapClickListener(OnMapClickListener listener);

	void setOnMapLongClickListener(OnMapLongClickListener listener);

	void setOnMarkerClickListener(OnMarkerClickListener listener);

	interface CancelableCallback {

		void onFinish();

		void onCancel();
	}

	interface OnCameraChangeListener {

		void onCameraChange(CameraPosition position);
	}

	interface OnMapClickListener {

		void onMapClick(LatLng point);
	}

	interface OnMapLongClickListener {

		void onMapLongClick(LatLng point);
	}

	interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}
}
