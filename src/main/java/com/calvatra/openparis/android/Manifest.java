package com.calvatra.openparis.android;

/**
 * Holds this app's own permission name strings, built on the package prefix.
 */
public final class Manifest {
	public static final class permission {
		//Permission required for Google Maps 
		public static final String MAPS_RECEIVE = "com.calvatra.openparis.android.permission.MAPS_RECEIVE";
	}
}
