/*
 * Extends StationInfosViewPager with static build factories for making the pager in code. Each
 * constructor first runs the parent constructor, then init_, which stores getContext() in
 * context_. Each build then calls onFinishInflate by hand, because the framework sends that
 * callback only to views inflated from XML.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class StationInfosViewPager_
    extends StationInfosViewPager
{

    private Context context_;
    /**
     * Set to true by the first onFinishInflate call and never reset, so the one-time hook is
     * skipped when both build and an inflater call it.
     */
    private boolean mAlreadyInflated_ = false;

    public StationInfosViewPager_(Context context) {
        super(context);
        init_();
    }

    public StationInfosViewPager_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = this.getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
    }

    /**
     * Runs afterSetContentView_ only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    /**
     * Returns the parent type, so callers need not name this subclass.
     */
    public static StationInfosViewPager build(Context context) {
        StationInfosViewPager_ instance = new StationInfosViewPager_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static StationInfosViewPager build(Context context, AttributeSet attrs) {
        StationInfosViewPager_ instance = new StationInfosViewPager_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
