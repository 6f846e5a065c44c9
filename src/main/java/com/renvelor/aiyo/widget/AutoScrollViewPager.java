/*
 * Pager that moves forward one page per interval through a Handler message loop and wraps to page
 * 0 after the last page. startAutoScroll and stopAutoScroll add or drop the single pending
 * message. Each handled message scrolls once and queues the next one. A finger down pauses the
 * loop, and lifting the finger resumes it. A scroller put in by reflection multiplies the duration
 * of the automatic slide by autoScrollFactor; at all other times its factor is 1.0.
 */
package com.renvelor.aiyo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page every interval, wrapping to the first after the last.
 * It pauses while touched and stops when detached.
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Milliseconds before the first scroll and between later ones.
	 */
	private long interval = 1500;
	/**
	 * Multiplies the automatic slide's duration: 2.0 makes it twice as slow, 0.5 twice as fast.
	 */
	private double autoScrollFactor = 1.0;
	/**
	 * stoppedByTouch marks that a touch, not the caller, paused the loop, so only then does
	 * lifting the finger restart it.
	 */
	private boolean autoScroll, stoppedByTouch;
	private DurationScroller scroller;

	/**
	 * Each message reschedules itself, so the loop runs until its message is removed.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollOnce();
			sendEmptyMessageDelayed(0, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// Only a scroller of our own can stretch the programmatic slide.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			// Reuses ViewPager's own interpolator so the easing curve stays the same. If either
			// field lookup fails, scroller stays null and every slide keeps ViewPager's duration.
			scroller = new DurationScroller(context, (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollFactor = factor;
	}

	/** Only mode 0 (none) is offered: a swipe past the last page does nothing special. */
	public void setSlideBorderMode(int mode) {
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps one message pending however often start is called.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeMessages(0);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With zero or one page nothing moves, but the handler still schedules the next tick.
		if (count <= 1) return;
		int next = getCurrentItem() + 1;
		if (scroller != null) scroller.factor = autoScrollFactor;
		// With 3 pages on page 2, next is 3, which wraps to 0 as a smooth scroll back across the
		// pages.
		setCurrentItem(next >= count ? 0 : next, true);
		if (scroller != null) scroller.factor = 1.0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A touch only pauses a running loop; touching a stopped pager does not start it.
		if (action == MotionEvent.ACTION_DOWN && autoScroll) {
			stoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the message stops the loop, but autoScroll stays true, so the loop resumes only
		// when startAutoScroll is called again.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private static class DurationScroller extends Scroller {
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// A 600 ms slide with factor 2.0 becomes 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
