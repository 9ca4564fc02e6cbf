/*
 * Subclass of AllLinesMenuGridView that adds a one-time hook after inflation and static factories.
 * Each constructor stores the view's context through init_. onFinishInflate runs
 * afterSetContentView_ at most once, guarded by mAlreadyInflated_, and then calls the superclass.
 * The build methods construct an instance and call onFinishInflate themselves, so a view made in
 * code passes through the same hook as one inflated from XML.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class AllLinesMenuGridView_
    extends AllLinesMenuGridView
{

    /**
     * Set on the first onFinishInflate so that a second call, for example from build and then from
     * the framework, does not rerun afterSetContentView_.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public AllLinesMenuGridView_(Context context) {
        super(context);
        init_();
    }

    public AllLinesMenuGridView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AllLinesMenuGridView_(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    /**
     * Empty because this view binds no child views.
     */
    private void afterSetContentView_() {
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static AllLinesMenuGridView build(Context context) {
        AllLinesMenuGridView_ instance = new AllLinesMenuGridView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AllLinesMenuGridView build(Context context, android.util.AttributeSet attrs) {
        AllLinesMenuGridView_ instance = new AllLinesMenuGridView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AllLinesMenuGridView build(Context context, android.util.AttributeSet attrs, int defStyle) {
        AllLinesMenuGridView_ instance = new AllLinesMenuGridView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
