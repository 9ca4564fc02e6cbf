/*
 * Supplies the context that ContractDAO needs for its database and asset calls. getInstance_
 * creates one shared instance on its first call. The private constructor stores the application
 * context and then calls init_, which copies it into the inherited context field.
 */
package com.calvatra.openparis.android.persistence.dao.database;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class ContractDAO_
    extends ContractDAO
{

    private Context context_;
    private static ContractDAO_ instance_;

    private ContractDAO_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity_ = ((Activity) context_);
        }
        // ContractDAO builds its database helper and opens contracts.json through this field, so
        // it is set before the instance is handed out.
        context = context_;
    }

    /**
     * Returns the single instance, bound to the application context.
     * 
     * @param context Any context of the application.
     */
    public static ContractDAO_ getInstance_(Context context) {
        // Later calls ignore their argument and return the first instance.
        if (instance_ == null) {
            instance_ = new ContractDAO_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

}
