/*
 * Activity subclass that wires up the licenses screen: onCreate sets the layout, and every
 * setContentView call then binds licensesWebview and runs afterView. The nested builder makes
 * intents aimed at this class, so an activity started through it gets that wiring.
 */
package com.calvatra.openparis.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvatra.openparis.android.R;

public final class LicensesActivity_
    extends LicensesActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate and the layout is set after it, so afterView sees an
        // activity that has already been created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        licensesWebview = ((WebView) findViewById(R.id.licensesWebview));
        afterView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // afterView runs again each time any setContentView overload is called.
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, LicensesActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier instead of adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Without an Activity there is nothing to return a result to, so the intent is started
            // plainly and requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
