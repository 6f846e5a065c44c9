/*
 * Tests the discover fragment on MainActivity's square tab. The square helper clicks the tab and
 * waits for the grid to fill. The tests check the grid and the find.data cache, the banner's
 * auto-advance and clicks, and a section's red dot after a restart. The banner helper reaches the
 * ViewPager nested inside autoRunBanner.
 */
package com.renvelor.aiyo.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.FindData;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.ui.activity.ActivityListActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	/** The square tab of MainActivity once its grid is filled. */
	static MainActivity square(Intent main) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		a.findViewById(R.id.square_layout).performClick();
		Backend.waitUntil(() -> a.findViewById(R.id.find_gridLayout) != null
				&& ((GridLayout) a.findViewById(R.id.find_gridLayout)).getChildCount() > 0);
		return a;
	}

	static ViewPager banner(MainActivity a) {
		// The pager sits two levels down, as the first child of autoRunBanner's first child.
		return (ViewPager) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.autoRunBanner)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void discoverPage() {
		MainActivity a = square(Backend.logIn("13800000001", "123456"));
		// five sections and the trailing empty cell
		assertEquals(6, ((GridLayout) a.findViewById(R.id.find_gridLayout)).getChildCount());
		FindData saved = (FindData) AppContext.getInstance().readObject("find.data");
		assertEquals(5, saved.getFindItems().size());
		assertEquals("activity", saved.getFindItems().get(0).getType());
		ViewPager banner = banner(a);
		assertEquals(3, banner.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After 3000 ms the banner has moved on by itself from page 0 to page 1.
		assertEquals(1, banner.getCurrentItem());
	}

	@Test
	public void bannerClickOpensItsTarget() {
		MainActivity a = square(Backend.logIn("13800000001", "123456"));
		banner(a).getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		// The first banner page opens activity detail 2.
		assertEquals("2", next.getStringExtra("id"));
	}

	@Test
	public void sectionOpensAndStaysRead() {
		Intent main = Backend.logIn("13800000001", "123456");
		MainActivity a = square(main);
		ViewGroup cell = (ViewGroup) ((GridLayout) a.findViewById(R.id.find_gridLayout)).getChildAt(0);
		// The first cell's red dot shows before the cell is clicked.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.find_item_red_dot).getVisibility());
		cell.getChildAt(0).performClick();
		assertEquals(ActivityListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the next start shows the cached grid, then the server's; the read flag stays through both
		MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		again.findViewById(R.id.square_layout).performClick();
		// Tasks run one at a time, so the cached grid is caught before the server's answer
		// replaces it.
		while (again.findViewById(R.id.find_gridLayout) == null
				|| ((GridLayout) again.findViewById(R.id.find_gridLayout)).getChildCount() == 0)
			shadowOf(Looper.getMainLooper()).runOneTask();
		GridLayout grid = again.findViewById(R.id.find_gridLayout);
		View cached = grid.getChildAt(0);
		assertEquals(View.INVISIBLE, cached.findViewById(R.id.find_item_red_dot).getVisibility());
		// The wait lasts until the server's grid replaces the cached cell, and the dot must stay
		// hidden there too.
		Backend.waitUntil(() -> grid.getChildAt(0) != cached);
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.find_item_red_dot).getVisibility());
	}
}
