/*
 * Extends UnderlinedTextView so it can be made in code or from XML, through three constructors and
 * a matching build factory for each. Every constructor runs the parent constructor first, then
 * init_, which records getContext() in context_. Each build then calls onFinishInflate directly,
 * since the framework sends that callback only to views inflated from XML.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class UnderlinedTextView_
    extends UnderlinedTextView
{

    private Context context_;
    /**
     * Guards the one-time hook in onFinishInflate; it starts false and only ever becomes true, so
     * a second call from an inflater skips the hook.
     */
    private boolean mAlreadyInflated_ = false;

    public UnderlinedTextView_(Context context) {
        super(context);
        init_();
    }

    public UnderlinedTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UnderlinedTextView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        // Runs on every call, repeats included, so the parent's finish logic is not gated by the
        // flag.
        super.onFinishInflate();
    }

    public static UnderlinedTextView build(Context context) {
        UnderlinedTextView_ instance = new UnderlinedTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static UnderlinedTextView build(Context context, AttributeSet attrs) {
        UnderlinedTextView_ instance = new UnderlinedTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UnderlinedTextView build(Context context, AttributeSet attrs, int defStyle) {
        UnderlinedTextView_ instance = new UnderlinedTextView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
