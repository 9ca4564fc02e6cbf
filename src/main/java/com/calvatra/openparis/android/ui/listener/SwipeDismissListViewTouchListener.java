/*
 * onTouch follows one gesture at a time: ACTION_DOWN picks the row under the finger, ACTION_MOVE
 * makes it a swipe once it moves sideways past slop and more than vertically, and ACTION_UP either
 * slides the row out through dismiss or animates it back. dismiss counts running slides and
 * collects their positions and views, so one callback reports all rows whose slides overlapped.
 * paused is driven only by the listener from makeScrollListener; without it installed, scrolling
 * never blocks swipes.
 */
package com.calvatra.openparis.android.ui.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a list be swiped away sideways. A row dragged past half its width slides out,
 * then the callback gets its position. Other touches are left to the list, so item clicks still
 * work, and rows the adapter disables are never swiped. The constructor touches no view, so it
 * may run off the UI thread.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	/**
	 * Minimum movement in pixels before a drag counts, scaled for the screen density.
	 */
	private final int slop;
	/**
	 * Duration in milliseconds of both the slide-out and the slide-back.
	 */
	private final long animationTime;

	/**
	 * Set while the list scrolls, so a scroll never turns into a swipe.
	 */
	private boolean paused;

	private View downView;
	/**
	 * Adapter position taken on ACTION_DOWN; it is not updated if the list changes during the
	 * gesture.
	 */
	private int downPosition;
	private float downX;
	private float downY;
	private boolean swiping;

	/**
	 * Rows slid out; the callback comes once the last running slide ends.
	 */
	private final List<Integer> dismissedPositions = new ArrayList<Integer>();
	private final List<View> dismissedViews = new ArrayList<View>();
	private int runningDismissCount;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		this.animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	private void setEnabled(boolean enabled) {
		paused = !enabled;
	}

	/**
	 * To be set as the list's scroll listener: swiping is off while the list is dragged.
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downView = null;
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			// A touch between or below rows gives INVALID_POSITION, and rows the adapter disables
			// get no downView.
			if (!paused && downPosition != AdapterView.INVALID_POSITION && listView.getAdapter().isEnabled(downPosition)) {
				// Child index is position minus the first visible one: with rows 10 to 15 on
				// screen, position 12 is child 2.
				downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
			}
			// Returning false lets the list handle the press too, so a tap that never becomes a
			// swipe still clicks the row.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (downView == null || paused) {
				return false;
			}
			float deltaX = event.getX() - downX;
			// With slop 16 px, moving 20 px sideways and 5 px down starts a swipe; 20 px sideways
			// and 25 px down does not, leaving the gesture to scrolling.
			if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list forgets the press, so the swipe does not end as an item click.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (swiping) {
				ViewHelper.setTranslationX(downView, deltaX);
				// Fades with distance: on a 400 px row, 100 px gives alpha 0.75 and 400 px or more
				// gives 0.
				ViewHelper.setAlpha(downView, Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
				return true;
			}
			return false;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasSwiping = swiping;
			if (swiping) {
				float upDeltaX = event.getX() - downX;
				// Only an up event can dismiss; a cancel always returns the row. getWidth() / 2 is
				// integer division: a 401 px row needs more than 200 px.
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(upDeltaX) > downView.getWidth() / 2) {
					dismiss(downView, downPosition, upDeltaX > 0);
				} else {
					ViewPropertyAnimator.animate(downView).translationX(0).alpha(1).setDuration(animationTime)
							.setListener(null);
				}
			}
			downView = null;
			swiping = false;
			// The event is consumed only when it ended a swipe, so a plain tap's up still reaches
			// the list.
			return wasSwiping;

		default:
			return false;
		}
	}

	private void dismiss(final View view, final int position, boolean toRight) {
		// Counted before the slide starts, so a slide begun while another runs is reported in the
		// same callback.
		runningDismissCount++;
		ViewPropertyAnimator.animate(view).translationX(toRight ? view.getWidth() : -view.getWidth()).alpha(0)
				.setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						dismissedPositions.add(position);
						dismissedViews.add(view);
						if (--runningDismissCount == 0) {
							// Descending order lets the callback remove items one by one without
							// shifting the positions still to remove: [3, 7] becomes [7, 3].
							Collections.sort(dismissedPositions, Collections.reverseOrder());
							int[] reverseSortedPositions = new int[dismissedPositions.size()];
							for (int i = 0; i < reverseSortedPositions.length; i++) {
								reverseSortedPositions[i] = dismissedPositions.get(i);
							}
							dismissedPositions.clear();
							callback.onDismiss(listView, reverseSortedPositions);

							// Rows are recycled, so each one is put back in place for its next item.
							for (View dismissedView : dismissedViews) {
								ViewHelper.setTranslationX(dismissedView, 0);
								ViewHelper.setAlpha(dismissedView, 1);
							}
							dismissedViews.clear();
						}
					}
				});
	}
}
