/*
 * Scroll view that passes each scroll change, with the new and old offsets and itself, to one
 * optional listener.
 */
package com.renvelor.aiyo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offsets (used to fade a title bar).
 */
public class OnListenerScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(OnListenerScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null stops the callbacks.
	 */
	private ScrollViewListener scrollViewListener;

	public OnListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass handles the change first, then the listener is told.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
