/*
 * Robolectric tests of the activity detail screen, driven against a backend reached through the
 * Backend and SquareUsers helpers, which log a phone in, call the server directly and read
 * balances and activity state back. Each test logs in first, opens a detail screen by activity id
 * with open, and then acts through the fragment that tab finds once its view exists. The UI result
 * is checked against what the server holds afterwards. The ended-activity tests first let
 * MainActivity cache its home data, then open activity 4 and its comments tab.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.GroupTalkInfo;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.fragment.ActivityCommentsFragment;
import com.renvelor.aiyo.ui.fragment.ActivityDetailFragment;
import com.renvelor.aiyo.ui.fragment.ActivityUsersFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

	static ActivityDetailActivity open(String id) {
		// setup() runs the activity through create, start and resume, so the intent's id is
		// already read when get() returns.
		ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		// The name view is filled only once the detail has arrived, so non-empty text means the
		// load has finished.
		Backend.waitUntil(() -> ((TextView) a.findViewById(R.id.ac_name)).length() > 0);
		return a;
	}

	/** The view of the tab's fragment once it is made. */
	static ViewGroup tab(ActivityDetailActivity a, Class<?> type) {
		// A one-element array lets the lambda store the match, since a lambda cannot assign a
		// local variable.
		Fragment[] f = new Fragment[1];
		Backend.waitUntil(() -> {
			for (Fragment x : a.getSupportFragmentManager().getFragments())
				if (type.isInstance(x) && x.getView() != null) f[0] = x;
			return f[0] != null;
		});
		return (ViewGroup) f[0].getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the name and phone fields on the detail tab and presses commit; it returns that tab's
	 * view so callers can wait on its status text.
	 */
	static View signUp(ActivityDetailActivity a, String name, String tel) {
		View f = tab(a, ActivityDetailFragment.class);
		((EditText) f.findViewById(R.id.name)).setText(name);
		((EditText) f.findViewById(R.id.tel)).setText(tel);
		f.findViewById(R.id.commit).performClick();
		return f;
	}

	@Test
	public void detailWithItsTabs() throws Exception {
		SquareUsers.logIn("13800000002");
		ActivityDetailActivity a = open("1");
		assertEquals("周末东湖骑行交友", text(a.getWindow().getDecorView(), R.id.ac_name));
		a.findViewById(R.id.scrollview).scrollTo(0, 10);
		// Alpha follows the scroll offset out of 255: scrolled by 10 pixels, it is 10 / 255, about
		// 0.039.
		assertEquals(10 / 255f, a.findViewById(R.id.title_name).getAlpha(), 0.001f);
		View f = tab(a, ActivityDetailFragment.class);
		assertEquals("免费", text(f, R.id.fee));
		assertEquals("进行中", text(f, R.id.activity_status));
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_group_chat_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ac_comments_tab_layout).getVisibility());
		// its two top photos roll on past the last; each opens the picture it shows
		ViewPager top = a.findViewById(R.id.actoRunViewPager);
		// Moving to item 2 of two photos, without smooth scrolling, checks that the pager rolls on
		// past the last one.
		top.setCurrentItem(2, false);
		for (int i = 0; i < top.getChildCount(); i++) {
			ImageView photo = top.getChildAt(i).findViewById(R.id.imageview);
			photo.performClick();
			Intent pager = shadowOf(a).getNextStartedActivity();
			// The started intent carries the image list and the index shown; a missing index reads
			// as -1, and get(-1) throws.
			String shown = pager.getStringArrayListExtra("middle_images").get(pager.getIntExtra("image_position", -1));
			// The tag holds the photo's loaded URL; the asserted text is the shown entry, so a
			// failure prints it.
			assertTrue(shown, ((String) photo.getTag(AQuery.TAG_URL)).endsWith(shown));
		}
		a.findViewById(R.id.ac_users_layout).performClick();
		tab(a, ActivityUsersFragment.class);

		ActivityDetailActivity ended = open("4");
		assertEquals(View.VISIBLE, ended.findViewById(R.id.ac_comments_tab_layout).getVisibility());
		ended.findViewById(R.id.ac_comments_layout).performClick();
		ViewGroup comments = tab(ended, ActivityCommentsFragment.class);
		// Only the ended activity 4 shows the comments tab; at least three comment rows are
		// expected there.
		assertTrue(comments.getChildCount() >= 3);
	}

	@Test
	public void failedLoadLeavesTheRetryPanel() throws Exception {
		SquareUsers.logIn("13800000002");
		ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("id", "99")).setup().get();
		Backend.waitUntil(() -> SquareUsers.toast().equals("活动不存在"));
		// The failure panel may appear after the toast, so the main looper is run one second
		// further before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_failure).getVisibility());
	}

	@Test
	public void signUpFree() throws Exception {
		SquareUsers.logIn("13900090001");
		ActivityDetailActivity a = open("1");
		View f = signUp(a, "张三", "13900090001");
		Backend.waitUntil(() -> "已报名".equals(text(f, R.id.activity_status)));
		assertEquals("报名成功", SquareUsers.toast());
		assertEquals("张三", text(f, R.id.item_name));
		assertEquals("1", a.getUserInfo().getActivitys());
	}

	@Test
	public void signUpWithEmptyPhoneSendsNothing() throws Exception {
		String token = SquareUsers.logIn("13900090002");
		signUp(open("1"), "李四", "");
		assertEquals(a(R.string.please_input_tel), SquareUsers.toast());
		// A status still at 3 on the server shows that no sign-up was sent for the empty phone.
		assertEquals(3, SquareUsers.activity(token, "1").getJSONObject("variables").getInt("status"));
	}

	static String a(int res) {
		return AppContext.getInstance().getString(res);
	}

	@Test
	public void paidActivityWithTooFewGemsLeadsToBuying() throws Exception {
		String token = SquareUsers.logIn("13900090003");
		ActivityDetailActivity a = open("2");
		View f = signUp(a, "王五", "13900090003");
		Backend.waitUntil(() -> "待付款".equals(text(f, R.id.activity_status)));
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message gives how many gems are still missing, 20 for this user.
		assertEquals("报名已通过审核，你还差20颗宝石才能支付成功~", shadowOf(pay).getMessage().toString());
		pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted before the next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Index 1 of the balance is read as gems in these tests; it is 0 here, so nothing was
		// charged.
		assertEquals(0, SquareUsers.balance(token)[1]);
		// Status 4 on the server matches the screen's waiting-for-payment state.
		assertEquals(4, SquareUsers.activity(token, "2").getJSONObject("variables").getInt("status"));
	}

	@Test
	public void commentOnEndedActivity() throws Exception {
		String token = SquareUsers.logIn("13900090004");
		ActivityDetailActivity a = open("4");
		a.findViewById(R.id.ac_comments_layout).performClick();
		ViewGroup comments = tab(a, ActivityCommentsFragment.class);
		int before = comments.getChildCount();
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_send_layout).getVisibility());
		((EditText) a.findViewById(R.id.text_editor)).setText("下次还想参加");
		a.findViewById(R.id.send_button).performClick();
		// The new comment is counted in as one more row once the server has answered.
		Backend.waitUntil(() -> comments.getChildCount() == before + 1);
		assertEquals("评论成功", SquareUsers.toast());
		// Row 0 is the newest, so the new comment is placed at the top of the list.
		assertEquals("下次还想参加", text(comments.getChildAt(0), R.id.comment_content));
		assertEquals("下次还想参加", SquareUsers.activity(token, "4").getJSONArray("comments").getJSONObject(0).getString("content"));
	}

	@Test
	public void privateGroupChatAsksForTheInviteCode() throws Exception {
		SquareUsers.logIn("13900090005");
		ActivityDetailActivity a = open("2");
		a.findViewById(R.id.ac_to_group_layout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("WRONG");
		// In this dialog the negative button submits the code; a wrong code must not start any
		// screen.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.waitUntil(() -> SquareUsers.toast().equals("邀请码错误"));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.ac_to_group_layout).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("AY2024");
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// peek does not consume the started intent, so the get below still returns it.
		Backend.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("102", ((GroupTalkInfo) chat.getSerializableExtra("GroupTalk")).getId());
	}

	@Test
	public void lotteryPageIsSigned() throws Exception {
		SquareUsers.logIn("13800000002");
		ActivityDetailActivity a = open("3");
		assertEquals(View.GONE, a.findViewById(R.id.tab_layout).getVisibility());
		a.findViewById(R.id.lottery_btn).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		// The web screen is built from the intent the lottery button started, so its loaded URL is
		// the one the app built.
		CommonWebView page = Robolectric.buildActivity(CommonWebView.class, web).setup().get();
		String url = ((ShadowWebView) shadowOf(page.webView)).getLastLoadedUrl();
		// The session token goes into the URL as its sid parameter, which the page fetched below
		// relies on.
		assertTrue(url.contains("&sid=" + a.getToken()));
		assertTrue(SquareUsers.get(url, null).contains("签到后即可参加抽奖"));
	}

	@Test
	public void shareEarnsOneGemADay() throws Exception {
		String token = SquareUsers.logIn("13900090006");
		int gems = SquareUsers.balance(token)[1];
		ActivityDetailActivity a = open("1");
		a.findViewById(R.id.base_social).performClick();
		Backend.waitUntil(() -> SquareUsers.toast().equals("您已成功分享得到1颗宝石"));
		// The first share adds one gem; the second, the same day, leaves the count at gems + 1.
		assertEquals(gems + 1, SquareUsers.balance(token)[1]);
		a.findViewById(R.id.base_social).performClick();
		Backend.waitUntil(() -> SquareUsers.toast().startsWith("今天的分享奖励已经领过了"));
		assertEquals(gems + 1, SquareUsers.balance(token)[1]);
	}

	/** Home's cache (keys and gems) written first, then activity 4 opened. */
	static ActivityDetailActivity openEndedAfterHome(String phone) {
		// Backend.logIn returns the intent that opens MainActivity for this phone.
		Intent main = Backend.logIn(phone, "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Home data cached for this user is what the unlock flow reads its keys and gems from.
		Backend.waitUntil(() -> m.readHomeDataByUid(m.getUserInfo()) != null);
		ActivityDetailActivity a = open("4");
		// Opening the comments tab here lets clickLastCommenter find ActivityCommentsFragment.
		a.findViewById(R.id.ac_comments_layout).performClick();
		return a;
	}

	static Dialog clickLastCommenter(ActivityDetailActivity a) {
		ViewGroup comments = tab(a, ActivityCommentsFragment.class);
		// The last comment row is the one this user has not unlocked, so tapping its avatar raises
		// the unlock or buy dialog.
		comments.getChildAt(comments.getChildCount() - 1).findViewById(R.id.comment_user_avatar).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void membersAndUnlockingACommenter() throws Exception {
		String token = SquareUsers.logIn("13900090007");
		// Signing up through the server first puts this user in the member list before the screen
		// loads.
		SquareUsers.call(token, "Square", "sign_up", "aid", "1", "name", "赵六", "mobile", "13900090007");
		ActivityDetailActivity a = open("1");
		a.findViewById(R.id.ac_users_layout).performClick();
		ViewGroup users = tab(a, ActivityUsersFragment.class);
		Backend.waitUntil(() -> users.getChildCount() > 0);
		boolean me = false;
		// Every row is scanned and any match sets the flag; the user's shown name is u0007.
		for (int i = 0; i < users.getChildCount(); i++) me |= text(users.getChildAt(i), R.id.user_name).equals("u0007");
		assertTrue(me);

		int keys = SquareUsers.balance(token)[0];
		ActivityDetailActivity ended = openEndedAfterHome("13900090007");
		Dialog unlock = clickLastCommenter(ended);
		assertEquals("解锁提示", text(unlock.getWindow().getDecorView(), R.id.alertdialog_title));
		unlock.findViewById(R.id.alertdialog_bt_pos).performClick();
		Backend.waitUntil(() -> shadowOf(ended).peekNextStartedActivity() != null);
		Intent profile = shadowOf(ended).getNextStartedActivity();
		assertEquals(OtherDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("10005", profile.getStringExtra(OtherDetailActivity.INTENT_USER_ID));
		// Unlocking spends one key, read from index 0 of the balance.
		assertEquals(keys - 1, SquareUsers.balance(token)[0]);
	}

	@Test
	public void unlockingWithNoKeysAndNoGemsLeadsToBuying() throws Exception {
		String token = SquareUsers.logIn("13900090008");
		JSONArray comments = SquareUsers.activity(token, "4").getJSONArray("comments");
		int n = comments.length();
		// Spends the keys and gems on the two comments before the last: with n = 5 this opens
		// those at indexes 2 and 3.
		for (int i = n - 3; i < n - 1; i++)
			SquareUsers.call(token, "Square", "open_key_amember", "tsid", comments.getJSONObject(i).getString("tsid"));
		assertArrayEquals(new int[]{0, 0}, SquareUsers.balance(token));
		ActivityDetailActivity a = openEndedAfterHome("13900090008");
		Dialog buy = clickLastCommenter(a);
		assertEquals("没有爱情宝石了", text(buy.getWindow().getDecorView(), R.id.alertdialog_title));
		buy.findViewById(R.id.alertdialog_bt_pos).performClick();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The last comment still needs opening, since the buy dialog spent nothing.
		assertEquals("1", SquareUsers.activity(token, "4").getJSONArray("comments").getJSONObject(n - 1).getString("needopen"));
	}
}
