/*
 * Subclass that supplies AllLinesMenuAdapter's services and moves four of its methods onto set
 * threads: checkProfiles and retrieveLineColor run on BackgroundExecutor, while disableCheckbox
 * and showLineColor are posted to handler_. Each one calls the superclass method inside a Runnable
 * that logs any RuntimeException instead of rethrowing it. Instances come from getInstance_, and
 * rebind swaps in a new context and fetches the services again.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.calvatra.openparis.android.service.LineRouteService_;
import com.calvatra.openparis.android.service.ProfileService_;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class AllLinesMenuAdapter_
    extends AllLinesMenuAdapter
{

    private Context context_;
    /**
     * A Handler made without a Looper binds to the thread that builds the adapter, so getInstance_
     * must run on the main thread for posted view work to land there.
     */
    private Handler handler_ = new Handler();

    private AllLinesMenuAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ProfileService_) profileService).afterSetContentView_();
            ((LineRouteService_) lineRouteService).afterSetContentView_();
        }
    }

    /**
     * Works only when the context is an Activity; any other context makes the cast throw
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
        // Both services come from their own getInstance_ with the current context, so rebind
        // replaces them too.
        profileService = ProfileService_.getInstance_(context_);
        lineRouteService = LineRouteService_.getInstance_(context_);
    }

    public static AllLinesMenuAdapter_ getInstance_(Context context) {
        return new AllLinesMenuAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showLineColor(final View lineColor, final String lineName, final int color) {
        // Posting lets the background lookups reach the views on the handler's thread; the call
        // returns before the work runs.
        handler_.post(new Runnable() {


            public void run() {
                try {
                    AllLinesMenuAdapter_.super.showLineColor(lineColor, lineName, color);
                } catch (RuntimeException e) {
                    Log.e("AllLinesMenuAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void disableCheckbox(final CheckBox checkBox, final String lineName) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    AllLinesMenuAdapter_.super.disableCheckbox(checkBox, lineName);
                } catch (RuntimeException e) {
                    Log.e("AllLinesMenuAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void retrieveLineColor(final View lineColor, final String lineName) {
        // Returns at once; the superclass lookup runs later on an executor thread, and a failure
        // there is only logged.
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    AllLinesMenuAdapter_.super.retrieveLineColor(lineColor, lineName);
                } catch (RuntimeException e) {
                    Log.e("AllLinesMenuAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void checkProfiles(final CheckBox lineCheckBox, final String lineName) {
        BackgroundExecutor.execute(new Runnable() {


            public void run() {
                try {
                    AllLinesMenuAdapter_.super.checkProfiles(lineCheckBox, lineName);
                } catch (RuntimeException e) {
                    Log.e("AllLinesMenuAdapter_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

}
