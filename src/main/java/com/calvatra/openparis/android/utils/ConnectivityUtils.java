/*
 * Checks one network type through ConnectivityManager.getNetworkInfo; a null result, as for a type
 * the device lacks, counts as not connected, and connected means the network can carry data now,
 * not merely that it exists.
 */
package com.calvatra.openparis.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

	/**
	 * @param networkType
	 *            a ConnectivityManager.TYPE_* constant
	 * @return true if the network of this type is connected, false if it is not or the device has none
	 */
	public static boolean isConnectivityEnabled(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
		return networkInfo != null && networkInfo.isConnected();
	}
}
