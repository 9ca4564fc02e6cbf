/*
 * Animates a vertical shift on the UI thread. start seeds a Scroller with the distance and posts
 * run, which applies each frame's change and reposts itself until the Scroller reports it has
 * finished.
 */
package com.calvatra.openparis.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.Scroller;

import com.calvatra.openparis.android.R;

/**
 * Moves a view vertically by to - from with offsetTopAndBottom, one step per frame, so its
 * top and bottom hold the new position. Each frame applies only the change since the previous one,
 * so sliders running at once on the same view add up.
 */
public class Slider implements Runnable {

	private static final int FRAME_DELAY = 16;

	private final View view;
	private final View parent;
	private final Scroller scroller;
	private final int duration;
	private int lastY;

	public Slider(Context context, View view, View parent) {
		this.view = view;
		this.parent = parent;
		this.scroller = new Scroller(context);
		// Two frames early, so the last step lands before the container acts after animationTime.
		this.duration = context.getResources().getInteger(R.integer.animationTime) - 2 * FRAME_DELAY;
	}

	public void start(int from, int to) {
		lastY = 0;
		// The Scroller runs from 0 to to − from, so from 100 and to 40 give a move of -60. With
		// lastY reset to 0, the first frame applies the whole current position.
		scroller.startScroll(0, 0, 0, to - from, duration);
		view.post(this);
	}

	@Override
	public void run() {
		boolean isRunning = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		view.offsetTopAndBottom(y - lastY);
		lastY = y;
		// offsetTopAndBottom moves the view without a layout pass, so the parent is invalidated to
		// redraw it.
		parent.invalidate();
		if (isRunning) {
			view.postDelayed(this, FRAME_DELAY);
		}
	}
}
