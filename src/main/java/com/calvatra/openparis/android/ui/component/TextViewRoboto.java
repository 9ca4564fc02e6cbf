/*
 * A TextView that applies a Roboto font through FontUtils.applyRobotoFont in each of its three
 * constructors, passing whether the current typeface is bold. The superclass constructor runs
 * first, so any style given in XML attributes is already applied when that check is made.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvatra.openparis.android.utils.FontUtils;
import com.googlecode.androidannotations.annotations.EView;

@EView
public class TextViewRoboto extends TextView {

    public TextViewRoboto(Context context) {
        super(context);
        FontUtils.applyRobotoFont(this, context, isBold());
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontUtils.applyRobotoFont(this, context, isBold());
    }

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontUtils.applyRobotoFont(this, context, isBold());
    }

    /**
     * Returns false when no typeface has been set, since getTypeface may return null; otherwise it
     * asks the typeface itself whether it is bold.
     */
    private boolean isBold() {
        Typeface tf = getTypeface();
        return tf == null ? false : tf.isBold();
    }
}
