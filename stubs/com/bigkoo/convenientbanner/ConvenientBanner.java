// Stand-in for ConvenientBanner 1.x (com.bigkoo:convenientbanner, not served by a registry):
// a working banner with the members the app calls. A ViewPager over the caller's list, a row of
// indicator dots and timed turning; indicator and turning may be set before any page exists.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ConvenientBanner<T> extends LinearLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	/** Only the plain slide is offered. */
	public enum Transformer {
		DefaultTransformer
	}

	private final ViewPager viewPager;
	private final LinearLayout indicatorRow;
	private final Handler handler = new Handler();
	private CBPageAdapter<T> adapter;
	private int[] indicatorIds;
	private long turningTime;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		viewPager = new ViewPager(context);
		frame.addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		indicatorRow = new LinearLayout(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		indicatorRow.setPadding(pad, pad, pad, pad);
		frame.addView(indicatorRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		addView(frame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		adapter = new CBPageAdapter<T>(holderCreator, datas);
		viewPager.setAdapter(adapter);
		buildIndicator();
		return this;
	}

	public void notifyDataSetChanged() {
		if (adapter == null) return;
		adapter.notifyDataSetChanged();
		buildIndicator();
	}

	/** @param ids drawables of a dot: {normal, current} */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		buildIndicator();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		int horizontal = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
				: align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		((FrameLayout.LayoutParams) indicatorRow.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
		indicatorRow.requestLayout();
		return this;
	}

	/**
	 * The argument is ignored here; ConvenientBanner itself applies the chosen transformer as the
	 * pager's page animation.
	 */
	public ConvenientBanner setPageTransformer(Transformer transformer) {
		return this;
	}

	public ConvenientBanner startTurning(long turningTime) {
		this.turningTime = turningTime;
		handler.removeCallbacks(turnTask);
		handler.postDelayed(turnTask, turningTime);
		return this;
	}

	public void stopTurning() {
		handler.removeCallbacks(turnTask);
	}

	private void buildIndicator() {
		indicatorRow.removeAllViews();
		if (indicatorIds == null || adapter == null) return;
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 0, 4, 0);
			indicatorRow.addView(dot);
		}
		updateIndicator();
	}

	private void updateIndicator() {
		if (indicatorIds == null) return;
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < indicatorRow.getChildCount(); i++) {
			((ImageView) indicatorRow.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
		}
	}
}
