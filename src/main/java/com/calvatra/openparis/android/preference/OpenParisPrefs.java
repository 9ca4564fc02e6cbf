/*
 * Declares the app's stored settings and the default each one returns while it has never been
 * written; OpenParisPrefs_ exposes them as typed fields under the same key names.
 */
package com.calvatra.openparis.android.preference;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultInt;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface OpenParisPrefs {

	@DefaultBoolean(true)
	boolean isFirstLaunch();

	@DefaultBoolean(true)
	boolean isFirstGeolocationError();

	@DefaultString("Paris")
	String currentContract();

	@DefaultInt(500)
	int areaRadius();

	@DefaultInt(100)
	int suggestionRadius();

}
