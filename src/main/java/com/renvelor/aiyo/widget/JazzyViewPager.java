package com.renvelor.aiyo.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that animates the two pages of a swipe. The adapter registers each page with
 * setObjectForPosition so the pager (and the adapter's destroyItem) can find it by position.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		objs.put(position, obj);
	}

	public View findViewFromObject(int position) {
		Object o = objs.get(position);
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) return null;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (adapter.isViewFromObject(v, o)) return v;
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.Accordion) {
			// The leaving page folds towards its right edge while the next one unfolds from its left.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			boolean still = offset == 0;
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setPivotY(0);
				left.setScaleX(still ? 1 : 1 - offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(0);
				right.setScaleX(still ? 1 : offset);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
