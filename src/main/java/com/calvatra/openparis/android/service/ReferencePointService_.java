/*
 * Fills the injected fields of ReferencePointService by hand from a Context. init_ reads the
 * geocoder URL resource and gets the REST client and DAO from their getInstance_ factories. rebind
 * swaps the context and runs init_ again, so all three fields are replaced from the new context.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.persistence.dao.database.ReferencePointDAO_;
import com.calvatra.openparis.android.rest.OpenParisRestClient_;

/**
 * Concrete bean bound to a Context. Every getInstance_ call returns a new instance with a fresh
 * REST client; the DAO is the shared singleton.
 */
public final class ReferencePointService_
    extends ReferencePointService
{

    private Context context_;

    private ReferencePointService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Passes the hook to the REST client and DAO only when the context is an Activity. With any
     * other Context it does nothing.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((OpenParisRestClient_) restClient).afterSetContentView_();
            ((ReferencePointDAO_) referencePointDAO).afterSetContentView_();
        }
    }

    /**
     * The cast is unchecked, so context_ must be an Activity here, or a ClassCastException is
     * thrown.
     */
    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Reads the resource before the client and DAO are created, so a null context throws
        // NullPointerException here.
        geocoderRootUrl = context_.getResources().getString(R.string.geocoderRootUrl);
        restClient = OpenParisRestClient_.getInstance_(context_);
        referencePointDAO = ReferencePointDAO_.getInstance_(context_);
    }

    public static ReferencePointService_ getInstance_(Context context) {
        return new ReferencePointService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
