/*
 * Creates a fresh ProfileService on every request and gives it the shared ProfileDAO instance.
 * When the context is an Activity, afterSetContentView_ passes the view-ready call on to that DAO.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.ProfileDAO_;

public final class ProfileService_
    extends ProfileService
{

    private Context context_;

    private ProfileService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ProfileDAO_) profileDAO).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        profileDAO = ProfileDAO_.getInstance_(context_);
    }

    public static ProfileService_ getInstance_(Context context) {
        return new ProfileService_(context);
    }

    public void rebind(Context context) {
        // Stores the new context and resolves profileDAO again through ProfileDAO_.getInstance_.
        context_ = context;
        init_();
    }

}
