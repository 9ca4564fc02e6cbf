/*
 * Installs its own scroll listener in every constructor and keeps it, because setOnScrollListener
 * only records the caller's listener, which the internal one forwards to first. On each scroll it
 * checks whether the last row is visible. When the last row goes from not visible to visible, it
 * posts one onEndOfList call to the view's queue. Scrolling away from the end, or setting the
 * listener again, lets it fire again.
 */
package com.calvatra.openparis.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.EView;

/**
 * A list that tells its OnEndOfListListener, on the UI thread, each time its last row comes into
 * view. The scroll listener set by the caller still gets every scroll call.
 */
@EView
public class LoadMoreListView extends ListView {

	public interface OnEndOfListListener {
		void onEndOfList();
	}

	private OnEndOfListListener onEndOfListListener;

	private OnScrollListener onScrollListener;

	/**
	 * True while the last row is in view and the listener has been told, so it is told only once.
	 */
	private boolean isEndOfListReached;

	private final OnScrollListener endOfListScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// For example, with rows 15 to 19 visible out of 20, 15 + 5 >= 20, so the end is
			// visible. An empty list never counts as ended.
			boolean isEndOfListVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			if (isEndOfListVisible && !isEndOfListReached && onEndOfListListener != null) {
				// Posted rather than called, so the listener runs after this scroll callback ends.
				// The null check is repeated because the listener may be cleared before the post
				// runs.
				post(new Runnable() {
					@Override
					public void run() {
						if (onEndOfListListener != null) {
							onEndOfListListener.onEndOfList();
						}
					}
				});
			}
			// Updated on every scroll, so scrolling back up clears it and the next arrival at the
			// end fires again.
			isEndOfListReached = isEndOfListVisible;
		}
	};

	public LoadMoreListView(Context context) {
		super(context);
		// super is required here, because this class's own override only stores a listener and
		// never installs it.
		super.setOnScrollListener(endOfListScrollListener);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(endOfListScrollListener);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(endOfListScrollListener);
	}

	/**
	 * May be called off the UI thread. Setting a listener, even the same one, lets the end of the
	 * list fire again; null stops it.
	 */
	public void setOnEndOfListListener(OnEndOfListListener onEndOfListListener) {
		this.onEndOfListListener = onEndOfListListener;
		this.isEndOfListReached = false;
	}

	/**
	 * Keeps the end of list detection: the given listener, which may be null, is called from it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
}
