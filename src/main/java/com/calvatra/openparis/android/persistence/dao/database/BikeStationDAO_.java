/*
 * Holds one shared BikeStationDAO, created on the first request, and sets its context to the
 * application context rather than the caller's.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class BikeStationDAO_
    extends BikeStationDAO
{

    private Context context_;
    private static BikeStationDAO_ instance_;

    private BikeStationDAO_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // Hands the stored context to the inherited field that TableStationDAO uses to open the
        // database.
        context = context_;
    }

    public static BikeStationDAO_ getInstance_(Context context) {
        // The instance is built only once; later calls return it unchanged, whatever context they
        // pass.
        if (instance_ == null) {
            instance_ = new BikeStationDAO_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
