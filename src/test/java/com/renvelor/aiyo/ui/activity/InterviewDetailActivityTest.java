/*
 * Tests the interview detail screen against the test backend: the article's title and guest line,
 * the title bar fading in as the page scrolls, the page handed to the web view, and the guest
 * block opening his profile. A second test checks that sharing an interview adds one gem. open()
 * starts the screen with an interview id and waits until its title has been filled from the
 * server's answer.
 */
package com.renvelor.aiyo.ui.activity;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterviewDetailActivityTest {

	/**
	 * Runs create, start and resume through setup(), then polls until the title view holds text,
	 * so every assertion after it sees the loaded interview.
	 */
	static InterviewDetailActivity open(String id) {
		InterviewDetailActivity a = Robolectric.buildActivity(InterviewDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		Backend.waitUntil(() -> ((TextView) a.findViewById(R.id.interview_detail_title)).length() > 0);
		return a;
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void interviewArticle() throws Exception {
		SquareUsers.logIn("13800000002");
		InterviewDetailActivity a = open("2");
		assertEquals("程序员大伟：代码之外的生活", ((TextView) a.findViewById(R.id.interview_detail_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.interview_user_name)).getText().toString().startsWith("本期嘉宾："));
		// on a screen shorter than the article, the title fades in with the scroll
		a.findViewById(R.id.scrollview).scrollTo(0, 10);
		// The title bar's alpha is the scroll offset over 255, so a scroll of 10 gives about
		// 0.039.
		assertEquals(10 / 255f, a.findViewById(R.id.title_name).getAlpha(), 0.001f);
		Backend.waitUntil(() -> ((ShadowWebView) shadowOf(a.webView)).getLastLoadData() != null);
		// the whole page, its style's colours included, reaches the web view
		String page = new String(Base64.decode(((ShadowWebView) shadowOf(a.webView)).getLastLoadData().data, 0), "UTF-8");
		assertTrue(page.contains("color: #333333") && page.contains("做饭、健身"));
		a.findViewById(R.id.interview_user_info).performClick();
		// Tapping the guest block starts OtherDetailActivity for guest uid 10006.
		assertEquals("10006", shadowOf(a).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));
	}

	@Test
	public void shareAnInterview() throws Exception {
		String token = SquareUsers.logIn("13900090010");
		// Element 1 of the balance is read before the share and compared with its value after the
		// success toast.
		int gems = SquareUsers.balance(token)[1];
		InterviewDetailActivity a = open("1");
		a.findViewById(R.id.interview_detail_share).performClick();
		Backend.waitUntil(() -> SquareUsers.toast().equals("您已成功分享得到1颗宝石"));
		assertEquals(gems + 1, SquareUsers.balance(token)[1]);
	}
}
