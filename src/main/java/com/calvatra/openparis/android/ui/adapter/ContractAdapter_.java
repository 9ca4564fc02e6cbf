/*
 * Subclass that gives ContractAdapter its preferences: the constructor and rebind both store the
 * context and build a new OpenParisPrefs_ from it, so prefs is set before any init call. Instances
 * come from getInstance_.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.preference.OpenParisPrefs_;

public final class ContractAdapter_
    extends ContractAdapter
{

    private Context context_;

    private ContractAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    /**
     * Requires an Activity context; any other context makes the cast throw ClassCastException.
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
    }

    public static ContractAdapter_ getInstance_(Context context) {
        return new ContractAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
