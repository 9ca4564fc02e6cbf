package com.calvatra.openparis.android;

import android.app.Application;

import com.calvatra.openparis.android.utils.ApplicationUtils;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

//Customized Android application that initializes the ACRA library to enable error reporting
@ReportsCrashes(formKey = "", formUri="http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA crash reporting starts only in non-debuggable builds; debuggable builds keep the
		// default crash handling.
		if (!ApplicationUtils.isDebuggable(getApplicationContext()))
			ACRA.init(this);		
	}
	

}
