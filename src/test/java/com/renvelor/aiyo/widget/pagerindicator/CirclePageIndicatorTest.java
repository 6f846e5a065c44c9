/*
 * Checks CirclePageIndicator against a real ViewPager by drawing it into a bitmap and reading
 * pixel colours, which needs Robolectric's native graphics mode. The pager moves the dots, and
 * setting the indicator's item moves the pager.
 */
package com.renvelor.aiyo.widget.pagerindicator;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirclePageIndicatorTest {

	/**
	 * Measures and lays out the indicator at exactly 100 by 20 so the dots land at fixed places,
	 * then draws it into a bitmap.
	 */
	private static int[] dotColors(CirclePageIndicator indicator) {
		indicator.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		indicator.layout(0, 0, 100, 20);
		Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
		// The sampled x values are the centre 50 and 50 minus and plus 9, that is 41 and 59, all
		// on the middle row y = 10.
		indicator.draw(new Canvas(bitmap));
		// three dots 9 px apart, centred (density 1)
		return new int[] { bitmap.getPixel(41, 10), bitmap.getPixel(50, 10), bitmap.getPixel(59, 10) };
	}

	@Test
	public void dotsFollowTheViewPagerAndDriveIt() {
		// Three plain pages are enough to give the indicator three dots.
		ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key.
				return view == object;
			}
		});
		CirclePageIndicator indicator = new CirclePageIndicator(RuntimeEnvironment.getApplication(), null);
		indicator.setViewPager(pager);

		// The pager is moved, not the indicator, so the colours read next show whether the
		// indicator followed it.
		pager.setCurrentItem(2);
		int[] dots = dotColors(indicator);
		// The colours are taken from the drawing rather than fixed, so the test does not depend on
		// the indicator's default paint; the current dot must differ from the others and not be
		// transparent.
		int on = dots[2], off = dots[0];
		assertEquals(off, dots[1]);
		assertEquals(false, on == off);
		assertEquals(false, Color.alpha(on) == 0);

		// as ImagePagerActivity: the indicator moves the pager
		indicator.setCurrentItem(1);
		// Setting the indicator's item must move the pager to the same page.
		assertEquals(1, pager.getCurrentItem());
		dots = dotColors(indicator);
		// The highlighted colour moves to the middle dot and the last dot turns back to the plain
		// colour.
		assertEquals(on, dots[1]);
		assertEquals(off, dots[2]);
	}
}
