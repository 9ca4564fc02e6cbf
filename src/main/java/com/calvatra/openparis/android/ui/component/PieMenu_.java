/*
 * Extends PieMenu with static build factories that create the menu in code and then call
 * onFinishInflate directly, so it ends in the same state as an inflated one. Constructors store
 * the context, and a flag limits the post-inflation step to one run.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class PieMenu_
    extends PieMenu
{

    private Context context_;
    /**
     * Becomes true on the first onFinishInflate call, so afterSetContentView_ is not repeated when
     * the framework calls it again.
     */
    private boolean mAlreadyInflated_ = false;

    public PieMenu_(Context context) {
        super(context);
        init_();
    }

    public PieMenu_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PieMenu_(Context context, AttributeSet attrs, int defStyle) {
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
     * Each overload calls onFinishInflate itself, since no inflater does so for code-built views.
     */
    public static PieMenu build(Context context) {
        PieMenu_ instance = new PieMenu_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static PieMenu build(Context context, AttributeSet attrs) {
        PieMenu_ instance = new PieMenu_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PieMenu build(Context context, AttributeSet attrs, int defStyle) {
        PieMenu_ instance = new PieMenu_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
