/*
 * Builds an OpenParisRestClient bound to a context. Unlike the shared DAO instance, getInstance_
 * returns a new object on every call, and rebind replaces the stored context.
 */
package com.calvatra.openparis.android.rest;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class OpenParisRestClient_ extends OpenParisRestClient {
    private Context context_;

    private OpenParisRestClient_(Context context) {
        context_ = context;
        init_();
    }

    public static OpenParisRestClient_ getInstance_(Context context) {
        // Nothing is cached, so each caller gets its own client and its own lazily created
        // ObjectMapper.
        return new OpenParisRestClient_(context);
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
