/*
 * Adds the underline flag to the paint in each constructor and keeps the paint flags already set.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.googlecode.androidannotations.annotations.EView;

/**
 * A Roboto text view whose text is drawn underlined, like a link.
 */
@EView
public class UnderlinedTextView extends TextViewRoboto {

	public UnderlinedTextView(Context context) {
		super(context);
		// OR-ing the flag keeps every flag already set. The flag lives on the paint, not the text,
		// so any text set later is underlined too.
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public UnderlinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public UnderlinedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
