/*
 * Builds a BikeStationService for an Android Context. init_ fills every dependency from that
 * context: the preferences, the key and root URL read from string resources, the system
 * LocationManager, and the ContractService, REST client and DAO instances. Construction and rebind
 * both run init_, so a rebind swaps all of them at once; getInstance_ is the only way to create
 * one.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.view.View;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.persistence.dao.database.BikeStationDAO_;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.rest.OpenParisRestClient_;

public final class BikeStationService_
    extends BikeStationService
{

    private Context context_;

    private BikeStationService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Only with an Activity context is the content-view notification passed on, to the
        // contract service, the REST client and the DAO, in that order.
        if (context_ instanceof Activity) {
            ((ContractService_) contractService).afterSetContentView_();
            ((OpenParisRestClient_) restClient).afterSetContentView_();
            ((BikeStationDAO_) bikeStationDAO).afterSetContentView_();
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
        prefs = new OpenParisPrefs_(context_);
        // The string resources are read once here and stay fixed until the next rebind.
        Resources resources_ = context_.getResources();
        apiKey = resources_.getString(R.string.api_key);
        jcdecauxRootUrl = resources_.getString(R.string.jcdecauxRootUrl);
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        contractService = ContractService_.getInstance_(context_);
        restClient = OpenParisRestClient_.getInstance_(context_);
        bikeStationDAO = BikeStationDAO_.getInstance_(context_);
    }

    public static BikeStationService_ getInstance_(Context context) {
        return new BikeStationService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
