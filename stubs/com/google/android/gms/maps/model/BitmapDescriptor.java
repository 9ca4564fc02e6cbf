// Stand-in for the Google Maps Android API's BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon.
 */
public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Read by the stand-in map to hit-test taps on markers.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
