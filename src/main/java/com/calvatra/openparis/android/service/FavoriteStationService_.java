/*
 * Builds a FavoriteStationService for an Android Context. init_ fetches the FavoriteStationDAO
 * instance for that context and runs both on construction and in rebind, so a rebind replaces the
 * DAO. getInstance_ is the only way to create one.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.FavoriteStationDAO_;

public final class FavoriteStationService_
    extends FavoriteStationService
{

    private Context context_;

    private FavoriteStationService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Passes the content-view notification to the DAO only when the context is an Activity.
        if (context_ instanceof Activity) {
            ((FavoriteStationDAO_) savedStationDAO).afterSetContentView_();
        }
    }

    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        savedStationDAO = FavoriteStationDAO_.getInstance_(context_);
    }

    public static FavoriteStationService_ getInstance_(Context context) {
        return new FavoriteStationService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
