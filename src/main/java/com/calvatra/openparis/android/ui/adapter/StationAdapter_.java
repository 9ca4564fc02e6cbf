/*
 * Subclass that fills the three service fields and sends refreshListFromMainThread through a
 * Handler. The constructor is private, so instances come from getInstance_, which calls init_ to
 * get each service from its getInstance_ with the context. rebind swaps the context and looks the
 * services up again. afterSetContentView_ passes the call on to each service, but only when the
 * context is an Activity.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calvatra.openparis.android.service.AllStationsService_;
import com.calvatra.openparis.android.service.FavoriteStationService_;
import com.calvatra.openparis.android.service.ReferencePointService_;

public final class StationAdapter_
    extends StationAdapter
{

    private Context context_;
    /**
     * Handler() binds to the Looper of the thread that builds the adapter, so posted work runs on
     * that thread.
     */
    private Handler handler_ = new Handler();

    private StationAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((FavoriteStationService_) favoriteStationService).afterSetContentView_();
            ((AllStationsService_) allStationsService).afterSetContentView_();
            ((ReferencePointService_) referencePointService).afterSetContentView_();
        }
    }

    /**
     * Casts the context to Activity and throws ClassCastException when it is not one.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Overwrites the service fields; this must run before any adapter method that uses them.
        favoriteStationService = FavoriteStationService_.getInstance_(context_);
        allStationsService = AllStationsService_.getInstance_(context_);
        referencePointService = ReferencePointService_.getInstance_(context_);
    }

    public static StationAdapter_ getInstance_(Context context) {
        return new StationAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void refreshListFromMainThread() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    // Calls StationAdapter's version rather than this override, so the call is not
                    // posted again; runtime errors are logged instead of thrown.
                    StationAdapter_.super.refreshListFromMainThread();
                } catch (RuntimeException e) {
                    Log.e("StationAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
