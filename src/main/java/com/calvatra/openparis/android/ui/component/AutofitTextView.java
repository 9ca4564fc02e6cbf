/*
 * Shrinks the text one pixel at a time, starting from the size held at construction. It stops when
 * a StaticLayout of the text at the view's inner width takes no more than maxLines lines, or when
 * the 8sp floor is reached. A fit runs on setMaxLines, on each size change and on each text
 * change, always starting from the original size, so text that gets shorter grows back.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.googlecode.androidannotations.annotations.EView;

/**
 * A Roboto text view that shrinks its text, down to MIN_TEXT_SIZE_SP, until it fits its width in
 * the lines set with setMaxLines. It fits again when its text or size changes.
 */
@EView
public class AutofitTextView extends TextViewRoboto {

	private static final float MIN_TEXT_SIZE_SP = 8;

	/**
	 * 0 until setMaxLines is called: no limit. Not initialised here, because the superclass
	 * constructor may call setMaxLines before the field initialisers run.
	 */
	private int maxLines;

	/**
	 * The size given at construction, where each fit starts.
	 */
	private float maxTextSize;

	public AutofitTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// The field is stored after super, then refit runs with the current width. Before the
		// first layout that width is 0, so refit returns early.
		this.maxLines = maxLines;
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refit(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refit(getWidth());
	}

	private void refit(int width) {
		// Compound paddings include any drawables, so the trial width matches the space the text
		// actually gets.
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Nothing to fit before the first layout or the end of construction.
		if (textWidth <= 0 || maxLines <= 0 || maxTextSize <= 0) {
			return;
		}
		// Converted on every fit, so the floor follows the font scale. At a scaled density of 2,
		// 8sp is 16 px.
		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so trial sizes never change the view's own paint.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f,
				false).getLineCount() > maxLines) {
			// Steps are 1 px and clamped at the floor. Starting at 40 px with a 16 px floor, at
			// most 24 smaller sizes are tried.
			size = Math.max(minTextSize, size - 1);
			paint.setTextSize(size);
		}
		// The size is set only when it changed, so an unchanged fit causes no new layout.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
