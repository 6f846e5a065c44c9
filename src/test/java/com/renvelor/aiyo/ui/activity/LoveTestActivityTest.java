/*
 * Drives the love-test screens end to end: the list loads all tests or those one user did, a row
 * opens the question screen, a chosen answer is submitted and opens the result screen, and the
 * result offers other users, the next test and a share. Each test logs in a new woman, and
 * afterwards settle() waits until requests and the main looper have been quiet for three polls in
 * a row, before every screen is destroyed. Screens are opened from the intents the previous screen
 * started, so the extras each one receives come from the real caller.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.bean.LoveTestItem;
import com.renvelor.aiyo.bean.TestAnswer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The love-test list, answering, the result and its share. */
@RunWith(RobolectricTestRunner.class)
public class LoveTestActivityTest {

	/**
	 * Static, so it keeps counting across tests in one run and each logIn gets a phone no earlier
	 * test used.
	 */
	private static int next;
	private NewUser me;

	/** A new test user (phones 1390010xxxx), logged in: a woman (sex "0") or a man ("1"). */
	static NewUser logIn(String sex) throws Exception {
		// With next at 3 the phone is "13900100003"; substring(7) takes the four-digit tail
		// "0003".
		String phone = String.format("1390010%04d", next++);
		NewUser u = new NewUser(phone, phone.substring(7), sex);
		Backend.logIn(phone, "123456");
		return u;
	}

	/** The user's keys + gems on the server. */
	static int stones(NewUser u) throws Exception {
		JSONObject a = u.call("Space", "account").getJSONObject("data").getJSONObject("account");
		// Keys and gems are summed, so a share that adds one of either raises the result by 1.
		return a.getInt("keys") + a.getInt("gem");
	}

	/**
	 * Lets requests still under way answer within the test: action.update.homekeys also reaches home tabs of
	 * earlier tests (local broadcasts outlive a test), whose answers would otherwise land in the next test.
	 */
	static void settle() {
		// A one-element array, because the lambda cannot assign to a local; it counts polls in a
		// row with no request under way and an idle main looper.
		int[] quiet = {0};
		Backend.waitUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Any busy poll resets the count to 0, so a request that starts between polls delays
			// the end.
			quiet[0] = AjaxCallback.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 3;
		});
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails fast when the last click started a screen other than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Screens.start(screen, intent);
	}

	@Before
	public void setUp() throws Exception {
		me = logIn("0");
	}

	@After
	public void destroy() {
		// Settling runs before the screens are destroyed, so pending answers reach live screens
		// and not those of the next test.
		settle();
		Screens.destroyAll();
	}

	private LoveTestActivity list(String uid) {
		LoveTestActivity list = Screens.start(LoveTestActivity.class, new Intent().putExtra("uid", uid));
		// itemList is set only once the list request has answered.
		Backend.waitUntil(() -> list.itemList != null);
		return list;
	}

	private LoveTestDetailActivity detail(LoveTestActivity list, int row) {
		// The click position is row + 1: in this list position 0 is not a test row, so row 0 sits
		// at position 1.
		list.listView.getRefreshableView().performItemClick(null, row + 1, 0);
		LoveTestDetailActivity detail = open(list, LoveTestDetailActivity.class);
		// The answers arrive from the server; until the adapter is set there is nothing to tap.
		Backend.waitUntil(() -> ((ListView) detail.findViewById(R.id.answer_listview)).getAdapter() != null);
		return detail;
	}

	/** Answers the first test of the list with its first answer and returns the list. */
	private LoveTestActivity answerFirst() {
		LoveTestActivity list = list(null);
		LoveTestDetailActivity detail = detail(list, 0);
		((ListView) detail.findViewById(R.id.answer_listview)).performItemClick(null, 0, 0);
		detail.findViewById(R.id.btn_submit).performClick();
		Backend.waitUntil(detail::isFinishing);
		// Started intents form one queue shared by all screens, so this drops the result screen's
		// intent and the next read sees only what the following click starts.
		shadowOf(list).getNextStartedActivity();
		return list;
	}

	@Test
	public void listsAllTestsAndThoseAUserDid() {
		LoveTestActivity all = list(null);
		// Four tests are seeded; a new user has done none, so ifdo is 0.
		assertEquals(4, all.itemList.size());
		assertEquals(0, all.itemList.get(0).getIfdo());
		// seed user 10001 did tests 1 and 2
		LoveTestActivity hers = list("10001");
		assertEquals(2, hers.itemList.size());
		assertEquals("1", hers.itemList.get(0).getId());
	}

	@Test
	public void answeringATestShowsItsResultAndMarksItDone() {
		LoveTestActivity list = list(null);
		LoveTestItem item = list.itemList.get(0);
		LoveTestDetailActivity detail = detail(list, 0);
		assertEquals("第一次约会后，你多久会主动联系对方？", ((TextView) detail.findViewById(R.id.test_content)).getText().toString());
		((ListView) detail.findViewById(R.id.answer_listview)).performItemClick(null, 0, 0);
		detail.findViewById(R.id.btn_submit).performClick();
		Backend.waitUntil(detail::isFinishing);

		Intent result = shadowOf(detail).getNextStartedActivity();
		assertEquals(item.getId(), result.getStringExtra("gid"));
		assertEquals("2", result.getStringExtra("nextGid"));
		assertEquals(3, result.getIntExtra("ln", -1));
		assertEquals("当天晚上就联系", ((TestAnswer) result.getSerializableExtra("answer")).getContent());
		// The user's test count rises to "1" locally once the answer is saved.
		assertEquals("1", detail.getUserInfo().getTests());
		// The list learns of the answer asynchronously, so the mark is awaited rather than
		// asserted at once.
		Backend.waitUntil(() -> list.itemList.get(0).getIfdo() == 1);

		LoveTestResultActivity shown = Screens.start(LoveTestResultActivity.class, result);
		assertEquals("当天晚上就联系", ((TextView) shown.findViewById(R.id.test_result_title)).getText().toString());
		// The user's own list now holds just the one test answered here.
		assertEquals(1, list(me.uid).itemList.size());
	}

	@Test
	public void aDoneTestOpensItsResultFromTheServer() {
		LoveTestActivity list = answerFirst();
		// Position 1 is the first row; with that test done the tap opens its result instead of the
		// question screen.
		list.listView.getRefreshableView().performItemClick(null, 1, 0);
		LoveTestResultActivity result = open(list, LoveTestResultActivity.class);
		TextView title = result.findViewById(R.id.test_result_title);
		Backend.waitUntil(() -> title.getText().toString().equals("当天晚上就联系"));
		assertEquals("你是热情直接的快热型，喜欢就会表达。", ((TextView) result.findViewById(R.id.test_result_content)).getText().toString());
		// seed users 10004 and 10006 (men) chose the same answer; 10001, a woman, shows without a name
		GridView grid = result.findViewById(R.id.do_test_users_gridview);
		assertTrue(grid.getAdapter().getCount() >= 3);
		grid.performItemClick(null, 0, 0);
		// Position 0 is the woman 10001, and the viewer is also a woman, so no profile opens.
		assertNull(shadowOf(result).getNextStartedActivity());
		grid.performItemClick(null, 1, 0);
		assertEquals("10004", shadowOf(result).getNextStartedActivity().getStringExtra(OtherDetailActivity.INTENT_USER_ID));

		result.findViewById(R.id.next_test_layout).performClick();
		// The next-test block opens test "2".
		assertEquals("2", shadowOf(result).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void sharingAResultEarnsTheDailyGem() throws Exception {
		LoveTestActivity list = answerFirst();
		list.listView.getRefreshableView().performItemClick(null, 1, 0);
		LoveTestResultActivity result = open(list, LoveTestResultActivity.class);
		TextView title = result.findViewById(R.id.test_result_title);
		Backend.waitUntil(() -> title.getText().length() > 0);
		// Read after the result has loaded, so only the share changes the total.
		int before = stones(me);
		result.findViewById(R.id.do_test_main_share).performClick();
		Backend.waitUntil(() -> "您已成功分享得到1颗宝石".equals(Screens.toast()));
		assertEquals(before + 1, stones(me));
	}

	@Test
	public void submittingWithNoAnswerChosenSendsNothing() {
		LoveTestDetailActivity detail = detail(list(null), 0);
		detail.findViewById(R.id.btn_submit).performClick();
		assertEquals("您还没有选择哦", Screens.toast());
		// With no answer chosen the screen stays open and starts nothing.
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
