/*
 * ViewPager whose paging can be switched off: while disabled, both touch hooks return false, so
 * the pager neither intercepts touches from its children nor handles them itself.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.googlecode.androidannotations.annotations.EView;

@EView
public class StationInfosViewPager extends ViewPager {

    private boolean isEnabled = true;

    public StationInfosViewPager(Context context) {
        super(context);
    }

    public StationInfosViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    /**
     * The flag is checked on every event, so a change also affects a gesture already in progress.
     */
    public void setPagingEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
