/*
 * Edit text that switches its typeface to Roboto through FontUtils at the end of every
 * constructor, asking for bold when the typeface the superclass set up is bold.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calvatra.openparis.android.utils.FontUtils;
import com.googlecode.androidannotations.annotations.EView;

@EView
public class EditTextRoboto extends EditText {

	public EditTextRoboto(Context context) {
		super(context);
		FontUtils.applyRobotoFont(this, context, isBold());
	}

	public EditTextRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtils.applyRobotoFont(this, context, isBold());
	}

	public EditTextRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontUtils.applyRobotoFont(this, context, isBold());
	}

	/**
	 * A null typeface, returned when none was set, counts as not bold.
	 */
	private boolean isBold() {
		Typeface typeface = this.getTypeface();
		return typeface == null ? false : typeface.isBold();
	}
}
