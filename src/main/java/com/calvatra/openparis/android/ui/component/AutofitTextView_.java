/*
 * Subclass of AutofitTextView that adds a once-only hook after inflation plus static build
 * factories. Every constructor ends in init_, which keeps getContext() in context_.
 * onFinishInflate invokes afterSetContentView_ only on its first call, tracked by
 * mAlreadyInflated_, then defers to the superclass. When code creates the view through build,
 * onFinishInflate is called immediately, matching what XML inflation does.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class AutofitTextView_
    extends AutofitTextView
{

    /**
     * Flips to true on the first onFinishInflate so the hook cannot run twice on one instance.
     */
    private boolean mAlreadyInflated_ = false;
    private Context context_;

    public AutofitTextView_(Context context) {
        super(context);
        init_();
    }

    public AutofitTextView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AutofitTextView_(Context context, android.util.AttributeSet attrs, int defStyle) {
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
     * Calling onFinishInflate here is what runs the hook for views not inflated from XML.
     */
    public static AutofitTextView build(Context context) {
        AutofitTextView_ instance = new AutofitTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AutofitTextView build(Context context, android.util.AttributeSet attrs) {
        AutofitTextView_ instance = new AutofitTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AutofitTextView build(Context context, android.util.AttributeSet attrs, int defStyle) {
        AutofitTextView_ instance = new AutofitTextView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
