/*
 * Builds an AllStationsService bound to an Android Context. The private constructor stores the
 * context and runs init_, which fetches the AllStationsDAO instance for that context. getInstance_
 * is the only way to create one, and rebind repeats the same wiring for a new context, so the DAO
 * is replaced too.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.persistence.dao.database.AllStationsDAO_;

public final class AllStationsService_
    extends AllStationsService
{

    private Context context_;

    private AllStationsService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Passes the content-view notification on to the DAO only when the bound context is an
     * Activity.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((AllStationsDAO_) allStationsDAO).afterSetContentView_();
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
        allStationsDAO = AllStationsDAO_.getInstance_(context_);
    }

    public static AllStationsService_ getInstance_(Context context) {
        return new AllStationsService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
