/*
 * Builds a ContractService for an Android Context. init_ reads the key and root URL string
 * resources and fetches the REST client and ContractDAO instances for that context. Both the
 * private constructor and rebind run init_, so a rebind refreshes every dependency; callers obtain
 * instances through getInstance_.
 */
package com.calvatra.openparis.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.persistence.dao.database.ContractDAO_;
import com.calvatra.openparis.android.rest.OpenParisRestClient_;

public final class ContractService_
    extends ContractService
{

    private Context context_;

    private ContractService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Forwards the notification to the REST client and then to the DAO, only when the context
        // is an Activity.
        if (context_ instanceof Activity) {
            ((OpenParisRestClient_) restClient).afterSetContentView_();
            ((ContractDAO_) contractDAO).afterSetContentView_();
        }
    }

    @SuppressWarnings({
        "unchecked",
        "hiding"
    })
    public View findViewById(int id) {
        // Requires an Activity context; any other context fails this cast with ClassCastException.
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        Resources resources_ = context_.getResources();
        apiKey = resources_.getString(R.string.api_key);
        jcdecauxRootUrl = resources_.getString(R.string.jcdecauxRootUrl);
        restClient = OpenParisRestClient_.getInstance_(context_);
        contractDAO = ContractDAO_.getInstance_(context_);
    }

    public static ContractService_ getInstance_(Context context) {
        return new ContractService_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
