/*
 * Wraps Bitmap.getByteCount, the row byte count times the height.
 */
package com.calvatra.openparis.android.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * @return the size of the bitmap's pixels in bytes
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}
}
