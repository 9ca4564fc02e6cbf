/*
 * Extends LoadMoreListView with static build factories that construct the view in code and then
 * call onFinishInflate themselves, so it finishes in the same state as one inflated from a layout.
 * Each constructor stores the view's context, and a flag keeps the post-inflation step to one run
 * per instance.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class LoadMoreListView_
    extends LoadMoreListView
{

    private Context context_;
    /**
     * Set on the first onFinishInflate call, so afterSetContentView_ runs at most once even when
     * build calls onFinishInflate and the framework calls it again.
     */
    private boolean mAlreadyInflated_ = false;

    public LoadMoreListView_(Context context) {
        super(context);
        init_();
    }

    public LoadMoreListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LoadMoreListView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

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

    /**
     * No inflater calls onFinishInflate for a view made in code, so each build overload calls it
     * before returning.
     */
    public static LoadMoreListView build(Context context) {
        LoadMoreListView_ instance = new LoadMoreListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadMoreListView build(Context context, AttributeSet attrs) {
        LoadMoreListView_ instance = new LoadMoreListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LoadMoreListView build(Context context, AttributeSet attrs, int defStyle) {
        LoadMoreListView_ instance = new LoadMoreListView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
