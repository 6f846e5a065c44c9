/*
 * Checks how PullToRefreshListView behaves for the screens that use it: pulls in either direction
 * reach OnRefreshListener2, a running refresh blocks a new one until onRefreshComplete, and the
 * inner list's positions count a header row. Each test builds a fresh widget over three text rows,
 * puts it in a started activity and drives it with synthetic touches.
 */
package com.renvelor.aiyo.widget.pulltorefresh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final List<String> items = Arrays.asList("first", "second", "third");
	private PullToRefreshListView ptr;
	private ListView list;

	@Before
	public void setUp() {
		// A set-up activity gives the widget a window so it is laid out and can take touches.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptr = new PullToRefreshListView(activity, null);
		list = ptr.getRefreshableView();
		// The adapter goes on the inner list; the tests below show positions there count a header
		// row before the data.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(ptr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Runs layout and any posted work so rows exist before a test looks for them.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Sends a down, ten moves in equal steps and an up at 120 ms, then idles the looper so posted
	 * scrolling and refresh callbacks run; 100 to 500 moves 40 px a step.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Looks only at rows currently attached, and fails with the row text if none matches.
	 */
	private View rowShowing(String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
		}
		// Throws instead of returning null so a missing row fails with the text searched for.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void pullsReachOnRefreshListener2UntilOnRefreshCompleteEndsTheRefresh() {
		// One-element arrays let the anonymous listener change the counts.
		final int[] downs = {0}, ups = {0};
		// as HomeFragment: both directions, the pull-up ends at once
		ptr.setMode(Mode.BOTH);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				downs[0]++;
			}

			@Override
			public void onPullUpToRefresh() {
				ups[0]++;
				// Completing inside the callback ends the pull-up at once, so scrollY is 0 right
				// after the drag.
				ptr.onRefreshComplete();
			}
		});

		drag(100, 500);
		assertEquals(1, downs[0]);
		// A pull while the first refresh is still running must not call the listener again.
		drag(100, 500);
		assertEquals("no second refresh while one runs", 1, downs[0]);

		ptr.onRefreshComplete();
		shadowOf(getMainLooper()).idle();
		// After onRefreshComplete and idling, the widget has scrolled back to rest.
		assertEquals(0, ptr.getScrollY());
		drag(500, 100);
		assertEquals(1, ups[0]);
		assertEquals(0, ptr.getScrollY());
		drag(100, 500);
		// Once the first refresh ended, a new pull-down is counted again.
		assertEquals(2, downs[0]);
	}

	@Test
	public void rowPositionsAreOneAboveTheDataIndex() {
		final List<Object> clicked = new ArrayList<Object>();
		// as LoveTestActivity: adapter item at position, list index at position - 1
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(parent.getAdapter().getItem(position));
				clicked.add(items.get(position - 1));
			}
		});
		View row = rowShowing("second");
		// getPositionForView counts the header, so "second" at data index 1 is position 2:
		// getItem(2) and items.get(1) both give "second".
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(Arrays.<Object>asList("second", "second"), clicked);
	}

	@Test
	public void contextMenuOnARowReachesTheWrapperWithItsListPosition() {
		final List<Integer> positions = new ArrayList<Integer>();
		// as MessageFragment: the listener is on the wrapper and subtracts the header row
		ptr.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				positions.add(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1);
				menu.add("删除该消息");
			}
		});
		rowShowing("third").performLongClick();
		assertEquals(Arrays.asList(2), positions);
	}
}
