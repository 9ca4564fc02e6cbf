/*
 * Extends TextViewRoboto so it can be made in code or from XML, through three constructors and a
 * matching build factory for each. Every constructor runs the parent's font setup first, then
 * init_, which records getContext() in context_. The build methods then call onFinishInflate
 * themselves, as the framework sends that callback only to views inflated from XML.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class TextViewRoboto_
    extends TextViewRoboto
{

    private Context context_;
    /**
     * Guards the one-time hook in onFinishInflate; it starts false and only ever becomes true, so
     * a repeated call skips the hook.
     */
    private boolean mAlreadyInflated_ = false;

    public TextViewRoboto_(Context context) {
        super(context);
        init_();
    }

    public TextViewRoboto_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TextViewRoboto_(Context context, AttributeSet attrs, int defStyle) {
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
        // Runs on every call, repeats included, so the parent's finish logic is never held back by
        // the flag.
        super.onFinishInflate();
    }

    public static TextViewRoboto build(Context context) {
        TextViewRoboto_ instance = new TextViewRoboto_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static TextViewRoboto build(Context context, AttributeSet attrs) {
        TextViewRoboto_ instance = new TextViewRoboto_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TextViewRoboto build(Context context, AttributeSet attrs, int defStyle) {
        TextViewRoboto_ instance = new TextViewRoboto_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
