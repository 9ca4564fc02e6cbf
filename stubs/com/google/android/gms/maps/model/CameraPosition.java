// Stand-in for the Google Maps Android API's CameraPosition.
package com.google.android.gms.maps.model;

/**
 * Where the map looks: the point at the view's centre and the zoom level.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		// Only target and zoom exist in this stub, unlike Google Maps, whose camera also has tilt
		// and bearing.
		this.target = target;
		this.zoom = zoom;
	}
}
