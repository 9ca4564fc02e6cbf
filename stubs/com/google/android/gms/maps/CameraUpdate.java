// Stand-in for the Google Maps Android API's CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory.
 */
public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/**
	 * The camera after this move from the given one; the stand-in map calls it.
	 */
	public abstract CameraPosition apply(CameraPosition camera);
}
