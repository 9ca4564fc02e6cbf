/*
 * Gives FavoriteStationDAO what its methods depend on. getInstance_ creates one shared instance on
 * its first call. The private constructor passes the application context to init_, which sets the
 * inherited context field and fetches the auto, bike and line station services. cursorToStation
 * uses these services to rebuild favorites from stored ids and type codes, so they are set before
 * any caller receives the instance.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.service.AutoStationService_;
import com.calvatra.openparis.android.service.BikeStationService_;
import com.calvatra.openparis.android.service.LineStationService_;

public final class FavoriteStationDAO_
    extends FavoriteStationDAO
{

    private Context context_;
    private static FavoriteStationDAO_ instance_;

    private FavoriteStationDAO_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The casts rely on init_ having filled each field from the matching getInstance_ call.
        if (context_ instanceof Activity) {
            ((AutoStationService_) autoStationService).afterSetContentView_();
            ((BikeStationService_) bikeStationService).afterSetContentView_();
            ((LineStationService_) lineStationService).afterSetContentView_();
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
        // Every database method of the DAO opens its helper with this field, so it is assigned
        // before the services.
        context = context_;
        // Each service is a new instance built with the same context.
        autoStationService = AutoStationService_.getInstance_(context_);
        bikeStationService = BikeStationService_.getInstance_(context_);
        lineStationService = LineStationService_.getInstance_(context_);
    }

    /**
     * Returns the single instance, bound to the application context.
     * 
     * @param context Any context of the application.
     */
    public static FavoriteStationDAO_ getInstance_(Context context) {
        // The instance is built only once. Whatever context later callers pass is ignored.
        if (instance_ == null) {
            instance_ = new FavoriteStationDAO_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
