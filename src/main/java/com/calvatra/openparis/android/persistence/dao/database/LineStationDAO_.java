/*
 * Supplies the line station DAO as one lazily created instance per process. getInstance_ builds it
 * from the application context on the first call, and init_ copies that context into the inherited
 * context field that every query uses to open its database helper.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class LineStationDAO_ extends LineStationDAO {

	
	
	private Context context_;

	private LineStationDAO_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if (context_ instanceof Activity) {
			Activity ctx = ((Activity) context_);
		}
	}

	public View findViewById(int id) {
		return ((Activity) context_).findViewById(id);
	}

	private void init_() {
		if (context_ instanceof Activity) {
			Activity ctx = ((Activity) context_);
		}
		context = context_;
	}

	private static LineStationDAO_ instance_;

	public static LineStationDAO_ getInstance_(Context context) {
		if (instance_ == null) {
			// Later calls return this instance and ignore their context argument.
			instance_ = new LineStationDAO_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

	
}
