/*
 * Supplies the profile DAO as one lazily created instance per process, built from the application
 * context on the first getInstance_ call.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ProfileDAO_ extends ProfileDAO {

	private Context context_;

	private ProfileDAO_(Context context) {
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
		// Sets the inherited context field that each ProfileDAO method uses to open its database
		// helper; the constructor runs this before the instance is returned.
		context = context_;
	}

	private static ProfileDAO_ instance_;

	public static ProfileDAO_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new ProfileDAO_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}

}
