/*
 * Tests the interview card pager: the first load fills three cards, and moving to the
 * second-to-last card asks for another page, which adds nothing. A tapped card opens
 * InterviewDetailActivity with that interview's id.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.widget.JazzyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterviewJazzyPagerActivityTest {

	@Test
	public void interviewCards() throws Exception {
		SquareUsers.logIn("13800000002");
		InterviewJazzyPagerActivity a = Robolectric.buildActivity(InterviewJazzyPagerActivity.class).setup().get();
		JazzyViewPager pager = a.findViewById(R.id.jazzyViewPager);
		// The pager builds its pages only after the server's answer sets the adapter, so the test
		// waits for both the adapter and page 0.
		Backend.waitUntil(() -> pager.getAdapter() != null && pager.findViewFromObject(0) != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("在武汉教书的她，等一个温暖的人", ((TextView) pager.findViewFromObject(0).findViewById(R.id.title)).getText().toString());
		// the second-to-last card asks for the next page, which has none
		pager.setCurrentItem(1);
		// Moving to item 1 of 3 triggers the next-page request; waiting for page 2 to exist lets
		// that request answer before the count is checked again.
		Backend.waitUntil(() -> pager.findViewFromObject(2) != null);
		assertEquals(3, pager.getAdapter().getCount());
		pager.findViewFromObject(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InterviewDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Card 0 is interview "1".
		assertEquals("1", detail.getStringExtra("id"));
	}
}
