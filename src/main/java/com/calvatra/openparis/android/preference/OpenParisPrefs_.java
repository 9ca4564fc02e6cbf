/*
 * Backs the settings declared in OpenParisPrefs with the private SharedPreferences file named
 * OpenParisPrefs. Reader methods return typed fields keyed by the method's name and carrying the
 * same default as the interface. edit() returns an editor whose fields write to the same keys. The
 * key strings in the reader and the editor must stay identical, or values written through one are
 * not seen by the other.
 */
package com.calvatra.openparis.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class OpenParisPrefs_ extends SharedPreferencesHelper
{

	public OpenParisPrefs_(Context context)
	{
		// Only this app can read the file.
		super(context.getSharedPreferences("OpenParisPrefs", Context.MODE_PRIVATE));
	}

	public OpenParisPrefsEditor_ edit()
	{
		// Each call builds a new editor over the same SharedPreferences instance that the readers
		// use.
		return new OpenParisPrefsEditor_(getSharedPreferences());
	}

	public BooleanPrefField isFirstLaunch()
	{
		// The default here must match the @DefaultBoolean(true) in OpenParisPrefs, and the key
		// string is what is stored in the file.
		return booleanField("isFirstLaunch", true);
	}

	public BooleanPrefField isFirstGeolocationError()
	{
		return booleanField("isFirstGeolocationError", true);
	}

	public StringPrefField currentContract()
	{
		return stringField("currentContract", "Paris");
	}

	public IntPrefField areaRadius()
	{
		return intField("areaRadius", 500);
	}

	public IntPrefField suggestionRadius()
	{
		return intField("suggestionRadius", 100);
	}

	public static final class OpenParisPrefsEditor_ extends EditorHelper<OpenParisPrefsEditor_>
	{

		OpenParisPrefsEditor_(SharedPreferences sharedPreferences)
		{
			super(sharedPreferences);
		}

		public BooleanPrefEditorField<OpenParisPrefsEditor_> isFirstLaunch()
		{
			// Editor key, which must equal the reader key isFirstLaunch.
			return booleanField("isFirstLaunch");
		}

		public BooleanPrefEditorField<OpenParisPrefsEditor_> isFirstGeolocationError()
		{
			return booleanField("isFirstGeolocationError");
		}

		public StringPrefEditorField<OpenParisPrefsEditor_> currentContract()
		{
			return stringField("currentContract");
		}

		public IntPrefEditorField<OpenParisPrefsEditor_> areaRadius()
		{
			return intField("areaRadius");
		}

		public IntPrefEditorField<OpenParisPrefsEditor_> suggestionRadius()
		{
			return intField("suggestionRadius");
		}
	}
}
