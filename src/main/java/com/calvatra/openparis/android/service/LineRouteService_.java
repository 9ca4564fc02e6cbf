/*
 * Builds a LineRouteService for an Android Context. init_ fetches the LineRouteDAO instance for
 * that context, and both the private constructor and rebind run it, so a rebind replaces the DAO.
 * Instances are created only through getInstance_.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.LineRouteDAO_;

public final class LineRouteService_
    extends LineRouteService
{

    private Context context_;

    private LineRouteService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((LineRouteDAO_) lineRouteDAO).afterSetContentView_();
        }
    }

    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public View findViewById(int id) {
        // Assumes an Activity context; the cast throws ClassCastException for any other context.
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        lineRouteDAO = LineRouteDAO_.getInstance_(context_);
    }

    public static LineRouteService_ getInstance_(Context context) {
        return new LineRouteService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
