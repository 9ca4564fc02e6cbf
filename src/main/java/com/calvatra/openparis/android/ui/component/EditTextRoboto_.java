/*
 * Subclass of EditTextRoboto that adds static build factories and a once-only hook after
 * inflation. Each constructor runs after the superclass has applied the font, and then init_
 * records the context. onFinishInflate calls the empty afterSetContentView_ on its first call
 * only, via mAlreadyInflated_, before the superclass method. build constructs the view and invokes
 * onFinishInflate right away, so views made in code follow the inflated path.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public final class EditTextRoboto_
    extends EditTextRoboto
{

    /**
     * Makes repeated onFinishInflate calls skip the hook.
     */
    private boolean mAlreadyInflated_ = false;

    private Context context_;

    public EditTextRoboto_(Context context) {
        super(context);
        init_();
    }

    public EditTextRoboto_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditTextRoboto_(Context context, android.util.AttributeSet attrs, int defStyle) {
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
     * There are no children to bind, so the hook does nothing.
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

    public static EditTextRoboto build(Context context) {
        EditTextRoboto_ instance = new EditTextRoboto_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static EditTextRoboto build(Context context, android.util.AttributeSet attrs) {
        EditTextRoboto_ instance = new EditTextRoboto_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EditTextRoboto build(Context context, android.util.AttributeSet attrs, int defStyle) {
        EditTextRoboto_ instance = new EditTextRoboto_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
