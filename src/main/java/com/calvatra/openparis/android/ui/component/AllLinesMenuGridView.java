/*
 * Grid view that limits its own height to the all_lines_menu_max_height dimension while keeping
 * the width GridView measured.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.calvatra.openparis.android.R;
import com.googlecode.androidannotations.annotations.EView;

@EView
public class AllLinesMenuGridView extends GridView {
	public AllLinesMenuGridView(Context context) {
        super(context);
    }

    public AllLinesMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllLinesMenuGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets GridView measure first, then replaces only the height according to the parent's height
     * mode. EXACTLY keeps the measured height, AT_MOST takes the smaller of it and the cap, and
     * any other mode (UNSPECIFIED) uses the cap itself. Example: a 400px cap and a 600px measured
     * height under AT_MOST give 400px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxHeight = getResources().getDimensionPixelSize(R.dimen.all_lines_menu_max_height);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		if(heightMode == MeasureSpec.EXACTLY) {
			height = height;
		} else if(heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(maxHeight, height);
		} else {
			height = maxHeight;
		}
        setMeasuredDimension(width, height);
    }
}
