/*
 * Subclass of EasterEggView that binds its six child views by id. afterSetContentView_ fills the
 * fields from findViewById once, guarded by mAlreadyInflated_. Only then does it call the
 * superclass onFinishInflate, so the fields are set before any layout in EasterEggView reads them.
 * Constructors store the context through init_, and the build factories call onFinishInflate
 * themselves so that a view built in code goes through the same binding step.
 */
package com.calvatra.openparis.android.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatra.openparis.android.R;

public final class EasterEggView_
    extends EasterEggView
{

    /**
     * Keeps the binding to one run per instance.
     */
    private boolean mAlreadyInflated_ = false;

    private Context context_;

    public EasterEggView_(Context context) {
        super(context);
        init_();
    }

    public EasterEggView_(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EasterEggView_(Context context, android.util.AttributeSet attrs, int defStyle) {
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
        // Lookups find only children already attached, as after inflation from a layout;
        // EasterEggView's onLayout dereferences every one of these fields.
        easterEggOpenparisLogo = ((ImageView) findViewById(R.id.easter_egg_openparis_logo));
        easterEggBoom = findViewById(R.id.easter_egg_boom);
        easterEggText1 = ((TextView) findViewById(R.id.easter_egg_text_1));
        easterEggDroid = findViewById(R.id.easter_egg_droid);
        easterEggText2 = ((TextView) findViewById(R.id.easter_egg_text_2));
        easterEggBus = findViewById(R.id.easter_egg_bus);
    }

    @Override
    public void onFinishInflate() {
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static EasterEggView build(Context context) {
        EasterEggView_ instance = new EasterEggView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static EasterEggView build(Context context, android.util.AttributeSet attrs) {
        EasterEggView_ instance = new EasterEggView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EasterEggView build(Context context, android.util.AttributeSet attrs, int defStyle) {
        EasterEggView_ instance = new EasterEggView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
