/*
 * Builds an AutoStationService bound to an Android Context. Construction and rebind both run
 * init_, which creates the preferences wrapper and fetches the station DAO for that context, so a
 * rebind replaces both. Instances come only from getInstance_.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.AutoStationDAO_;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;

public final class AutoStationService_
    extends AutoStationService
{

    private Context context_;

    private AutoStationService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AutoStationDAO_) autoStationDAO).afterSetContentView_();
        }
    }

    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public View findViewById(int id) {
        // Assumes the bound context is an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // The preferences are created before the DAO, and both use the current context_.
        prefs = new OpenParisPrefs_(context_);
        autoStationDAO = AutoStationDAO_.getInstance_(context_);
    }

    public static AutoStationService_ getInstance_(Context context) {
        return new AutoStationService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
