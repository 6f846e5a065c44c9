/*
 * Tests TopicListActivity: once it loads, it shows three topics and clicking one opens its detail
 * screen. A second test points the app at a server that has already stopped, so the load fails,
 * and then sends the list a scroll-idle event.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppProxy;
import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The topic list opens a topic's detail. */
@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {

	@After
	public void destroy() {
		Screens.destroyAll();
	}

	@Test
	public void listsTopicsAndOpensOne() {
		Backend.logIn("13800000010", "123456");
		TopicListActivity list = Screens.start(TopicListActivity.class, new Intent());
		// itemList stays null until the first load arrives.
		Backend.waitUntil(() -> list.itemList != null);
		assertEquals(3, list.itemList.size());
		assertEquals("异地恋能坚持下去吗？", list.itemList.get(0).getTitle());
		// List position 2 matches itemList index 1, since the view's positions run one ahead of
		// the data.
		list.listView.getRefreshableView().performItemClick(null, 2, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(list.itemList.get(1).getId(), detail.getStringExtra("id"));
	}

	@Test
	public void stoppingAtTheFootOfAListThatFailedToLoad() {
		Backend.logIn("13800000010", "123456");
		ReplacementServer down = ReplacementServer.start();
		AppProxy.use(down);
		// The app is proxied to a server that is then stopped, so every request fails.
		down.stop();
		TopicListActivity list = Screens.start(TopicListActivity.class, new Intent());
		Backend.settle();
		ListView l = list.listView.getRefreshableView();
		// the list is empty: stopping at its foot asks for no further page
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
