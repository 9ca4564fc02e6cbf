// Stand-in for Google Play services' GooglePlayServicesUtil.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Play services count as available unless a test sets another status.
 */
public final class GooglePlayServicesUtil {

	private static int status = ConnectionResult.SUCCESS;

	private static String licenseInfo;

	private GooglePlayServicesUtil() {
	}

	/**
	 * For tests only: the status that isGooglePlayServicesAvailable answers from now on.
	 */
	public static void setStatus(int newStatus) {
		status = newStatus;
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}

	/**
	 * Missing, outdated or disabled services can be mended by the user.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Every error code gives an empty dialog in this stub, unlike Play services, whose dialog
		// explains the error and offers its remedy.
		return new Dialog(activity);
	}

	/**
	 * For tests only: the licence text that getOpenSourceSoftwareLicenseInfo gives from now on.
	 */
	public static void setOpenSourceSoftwareLicenseInfo(String info) {
		licenseInfo = info;
	}

	/**
	 * There is no licence text to give unless a test sets one.
	 */
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return licenseInfo;
	}
}
