/*
 * Robolectric tests of the activity list screen, run against the backend through the Backend and
 * SquareUsers helpers. The list is the refreshable view inside the pull-to-refresh widget; row 0
 * is a header, so a count above 1 means activities have arrived. One test opens the full list and
 * checks rows, fee text, the going-row mark and the detail intent. Another lists only this user's
 * sign-ups. A third points the app at a stopped server and scrolls the empty list's foot.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.ActivityItem;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import server.AppProxy;
import server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityListActivityTest {

	static ListView list(ActivityListActivity a) {
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
		// Row 0 is a header, so a count above 1 means at least one activity has loaded.
		Backend.waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		return l;
	}

	@Test
	public void activitiesAndTheirDetail() throws Exception {
		SquareUsers.logIn("13800000002");
		ActivityListActivity a = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		ListView l = list(a);
		// the header row, then the four activities; the ended one in the finished layout
		assertEquals(5, l.getAdapter().getCount());
		assertEquals("20颗宝石", ((TextView) l.getAdapter().getView(2, null, l).findViewById(R.id.ac_item_fee)).getText().toString());
		// Status 0 marks the ended activity, placed last at position 4.
		assertEquals(0, ((ActivityItem) l.getAdapter().getItem(4)).getStatus());
		// the last going row is marked off from the ended ones; reused for another row, it drops the mark
		View last = l.getAdapter().getView(3, null, l);
		assertEquals(View.VISIBLE, last.findViewById(R.id.ac_going_mark).getVisibility());
		// Passing the marked row back as convertView for position 1 checks that a reused row hides
		// the mark again.
		assertEquals(View.GONE, l.getAdapter().getView(1, last, l).findViewById(R.id.ac_going_mark).getVisibility());
		// Position 1 is the first activity, so the started detail screen gets id "1".
		l.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	@Test
	public void myActivities() throws Exception {
		String token = SquareUsers.logIn("13900090009");
		SquareUsers.call(token, "Square", "sign_up", "aid", "3", "name", "钱七", "mobile", "13900090009");
		ActivityListActivity a = Robolectric.buildActivity(ActivityListActivity.class, new Intent().putExtra("isMine", true)).setup().get();
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
		Backend.waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
		// Two rows, the header and the single activity this user signed up for, id 3.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("3", ((ActivityItem) l.getAdapter().getItem(1)).getId());
	}

	@Test
	public void stoppingAtTheFootOfAListThatFailedToLoad() throws Exception {
		SquareUsers.logIn("13800000002");
		ReplacementServer down = ReplacementServer.start();
		AppProxy.use(down);
		// The server is started, set as the app's proxy and stopped again, so every list request
		// fails.
		down.stop();
		ActivityListActivity a = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		Backend.settle();
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
		// the list is empty: stopping at its foot asks for no further page
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
