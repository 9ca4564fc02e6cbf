// Stand-in for the Google Maps Android API's UiSettings.
package com.google.android.gms.maps;

/**
 * The stand-in map has no buttons and no gestures beyond taps and long presses, so these switch
 * nothing.
 */
public final class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
