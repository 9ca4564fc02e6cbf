/*
 * Sends messages to android.util.Log at four levels, deriving every tag from the class passed in;
 * all methods are static and share no state.
 */
package com.calvatra.openparis.android.log;

import android.util.Log;

/**
 * Static logging over android.util.Log, tagged with the caller's class. Needs no setup.
 */
public class LogWrapper {

	public static void debug(Class<?> clazz, String message) {
		Log.d(tag(clazz), message);
	}

	public static void info(Class<?> clazz, String message) {
		Log.i(tag(clazz), message);
	}

	public static void warning(Class<?> clazz, String message) {
		Log.w(tag(clazz), message);
	}

	/**
	 * The throwable goes to Log.e along with the message, so its stack trace is logged as well.
	 */
	public static void error(Class<?> clazz, String message, Throwable throwable) {
		Log.e(tag(clazz), message, throwable);
	}

	// Anonymous classes have an empty simple name.
	private static String tag(Class<?> clazz) {
		String tag = clazz.getSimpleName();
		return tag.length() > 0 ? tag : clazz.getName();
	}

}
