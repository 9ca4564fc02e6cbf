/*
 * Keeps one shared instance that is created on first request from the caller's application
 * context. The constructor copies that context into the inherited context field. findViewById
 * resolves views only when the stored context is an Activity and otherwise returns null.
 */
package com.calvatra.openparis.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class BitmapMarkerHolder_
    extends BitmapMarkerHolder
{

    private Context context_;
    private static BitmapMarkerHolder_ instance_;

    private BitmapMarkerHolder_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * The first call fixes the instance, and later calls ignore their context argument.
     */
    public static BitmapMarkerHolder_ getInstance_(Context context) {
        if (instance_ == null) {
            // Stores the application context rather than the caller's own, so the shared instance
            // holds no reference to the calling component.
            instance_ = new BitmapMarkerHolder_(context.getApplicationContext());
        }
        return instance_;
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Runs after super(context) has returned, and assigns the stored context to the inherited
        // context field.
        context = context_;
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) {
            return null;
        }
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

}
