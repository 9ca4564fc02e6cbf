// Stand-in for the Google Maps Android API's VisibleRegion.
package com.google.android.gms.maps.model;

/**
 * The part of the map the view shows.
 */
public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
