package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.LineStationDAO_;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;

/**
 * Concrete bean bound to a Context. Every getInstance_ call builds a new instance with its own
 * prefs; the DAO is the shared singleton.
 */
public final class LineStationService_
    extends LineStationService
{

    private Context context_;

    private LineStationService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((LineStationDAO_) lineStationDAO).afterSetContentView_();
        }
    }

    /**
     * Only valid while the bound context is an Activity; otherwise the cast throws
     * ClassCastException.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        prefs = new OpenParisPrefs_(context_);
        lineStationDAO = LineStationDAO_.getInstance_(context_);
    }

    public static LineStationService_ getInstance_(Context context) {
        return new LineStationService_(context);
    }

    /**
     * Replaces the context and recreates prefs from it; the DAO stays the shared singleton.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
