/*
 * Supplies one shared ReferencePointDAO for the process: getInstance_ builds it lazily around the
 * application context, and init_ copies that context into the inherited context field that each
 * database method of ReferencePointDAO passes to OpenParisDbHelper.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ReferencePointDAO_ extends ReferencePointDAO {
    private Context context_;
    private static ReferencePointDAO_ instance_;

    private ReferencePointDAO_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
    }

    public static ReferencePointDAO_ getInstance_(Context context) {
        if (instance_ == null) {
            // The application context is stored instead of the caller's, so the shared instance
            // holds no Activity, and later calls ignore their argument.
            instance_ = new ReferencePointDAO_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
