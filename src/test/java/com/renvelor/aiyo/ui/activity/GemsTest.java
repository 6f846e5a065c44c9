/*
 * Robolectric tests for the gem economy: the account count, buying gems, the purchase history, the
 * daily share reward, the analytics event and the home badge. Users are registered straight
 * through the server API by newUser and call, then logged in, and screens are built with
 * Robolectric.buildActivity. Server answers are awaited with Backend.waitUntil, usually on a toast
 * or on a view's text. Whether a payment reports success depends on PayTask's static paid switch,
 * which some tests turn on and the @After method turns off again.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.PayModeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.renvelor.aiyo.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account, buying gems, the purchase history, the gem for a share, analytics, local notices. */
@RunWith(RobolectricTestRunner.class)
public class GemsTest {

	@After
	public void unpaid() {
		// The paid switch is static and outlives a test; without this reset, a test that turned it
		// on would make later tests' payments succeed.
		PayTask.setPaid(false);
	}

	@Test
	public void myAccountShowsGemsPlusKeys() throws Exception {
		newUser("13900120001", "小蓝");
		// A new user has 0 gems (one share later makes it 1) and 2 keys, so the sum shown is 2.
		assertEquals("2", account());
	}

	@Test
	public void buyingGemsWithAnUnpaidOrderCreditsNothing() throws Exception {
		newUser("13900120002", "小青");
		PayAccountActivity pay = payScreen();
		ListView list = pay.findViewById(R.id.pay_listview);
		// Four price rows, the first costing 6 yuan.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("6元", ((TextView) list.getChildAt(0).findViewById(R.id.pay_money)).getText().toString());
		PayModeDialog dialog = order(list, 0);
		assertEquals("6元", ((TextView) dialog.findViewById(R.id.pay_mode_money)).getText().toString());
		// This payment mode only shows a not-yet-available toast and never starts a payment.
		dialog.findViewById(R.id.pay_mode_weixin).performClick();
		assertEquals("微信支付暂未开通", toast());
		// A fresh dialog is opened for the second payment mode, and order waits until it differs
		// from the earlier one.
		order(list, 0).findViewById(R.id.pay_mode_alipay).performClick();
		// With the paid switch off, the payment reports failure.
		Backend.waitUntil(() -> "支付失败".equals(toast()));
		assertEquals("2", account());
	}

	@Test
	public void paidOrderTellsTheAccountAndGemsComeOnlyWithTheServersConfirmation() throws Exception {
		newUser("13900120003", "小紫");
		// Built before paying, so pause and resume can later show whether it reloads the balance.
		ActivityController<UserAccountActivity> account = Robolectric.buildActivity(UserAccountActivity.class).setup();
		PayTask.setPaid(true);
		ListView list = payScreen().findViewById(R.id.pay_listview);
		// Row 1 is the 30-gem package, as the success toast confirms.
		order(list, 1).findViewById(R.id.pay_mode_alipay).performClick();
		Backend.waitUntil(() -> "您已成功购买30颗宝石".equals(toast()));
		// The client's success message alone credits nothing.
		assertEquals("2", account());
		assertTrue(Backend.server().markOrderPaid(Backend.server().lastOrder("13900120003")));
		// Only the first confirmation of an order counts; a second one returns false, so one order
		// cannot be credited twice.
		assertFalse(Backend.server().markOrderPaid(Backend.server().lastOrder("13900120003")));
		TextView num = account.pause().resume().get().findViewById(R.id.diamond_num);
		// After resume the screen fetches again: 2 keys plus the 30 confirmed gems gives 32.
		Backend.waitUntil(() -> "32".contentEquals(num.getText()));
	}

	@Test
	public void purchaseHistoryListsPaidOrdersOnly() throws Exception {
		String token = newUser("13900120004", "小橙");
		// none paid yet: the empty view shows
		Activity none = history(payScreen());
		Backend.waitUntil(() -> ((ListView) none.findViewById(R.id.listview)).getAdapter() != null);
		assertEquals(View.VISIBLE, none.findViewById(R.id.null_text).getVisibility());
		call(token, "Space", "create_order", "from", "recharge", "amount", "6");
		// Of the two orders only the 6-yuan one is confirmed, so only it may appear in the
		// history.
		Backend.server().markOrderPaid(Backend.server().lastOrder("13900120004"));
		call(token, "Space", "create_order", "from", "recharge", "amount", "28");
		Activity history = history(payScreen());
		ListView list = history.findViewById(R.id.listview);
		Backend.waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Creates the row views so getChildAt(0) returns a row.
		shadowOf(list).populateItems();
		assertEquals("购买6颗宝石 6元", ((TextView) list.getChildAt(0).findViewById(R.id.purchase_count)).getText().toString());
	}

	@Test
	public void purchaseHistoryNeedsACompleteProfile() throws Exception {
		// A null nick skips edit_info, leaving the profile incomplete.
		newUser("13900120005", null);
		PayAccountActivity pay = payScreen();
		pay.findViewById(R.id.pay_history_txt).performClick();
		// An incomplete profile blocks the history screen and shows an alert instead.
		assertNull(shadowOf(pay).getNextStartedActivity());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的资料还没有完善，请先完善资料", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void sharingEarnsAGem() throws Exception {
		newUser("13900120006", "小黄");
		share();
		Backend.waitUntil(() -> "您已成功分享得到1颗宝石".equals(toast()));
		// One share adds one gem: 2 becomes 3.
		assertEquals("3", account());
	}

	@Test
	public void onlyTheFirstShareOfTheDayEarnsAGem() throws Exception {
		newUser("13900120007", "小绿");
		share();
		Backend.waitUntil(() -> "您已成功分享得到1颗宝石".equals(toast()));
		share();
		Backend.waitUntil(() -> "今天的分享奖励已经领过了，明天再来吧".equals(toast()));
		// The second share on the same day is refused, so the count stays 3.
		assertEquals("3", account());
	}

	@Test
	public void analyticsHearsTheBuyTap() throws Exception {
		newUser("13900120008", "小白");
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		account.findViewById(R.id.goto_buy).performClick();
		assertEquals(PayAccountActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
		// The analytics call is checked through the log it writes: the last entry under that tag
		// names the event.
		assertEquals("BuyGems", events.get(events.size() - 1).msg);
	}

	@Test
	public void shareBroadcastRefreshesTheHomeBadgeAndCachedCounts() throws Exception {
		newUser("13900120009", "小黑");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = main.findViewById(R.id.home_lock_num);
		Backend.waitUntil(() -> "2".contentEquals(badge.getText()));
		share();
		Backend.waitUntil(() -> "3".contentEquals(badge.getText()));
		// The cached home data shows the gem from the share, while the badge shows the sum of 3.
		assertEquals(1, main.readHomeDataByUid(main.getUserInfo()).getGem());
	}

	/** The count UserAccountActivity shows (gems plus keys) once the server has answered. */
	static String account() {
		// A new screen is built on each call, so the count always comes from a fresh server
		// request.
		TextView num = Robolectric.buildActivity(UserAccountActivity.class).setup().get().findViewById(R.id.diamond_num);
		Backend.waitUntil(() -> num.getText().length() > 0);
		return num.getText().toString();
	}

	static PayAccountActivity payScreen() {
		PayAccountActivity pay = Robolectric.buildActivity(PayAccountActivity.class).setup().get();
		ListView list = pay.findViewById(R.id.pay_listview);
		// The adapter is only set once the price list has loaded.
		Backend.waitUntil(() -> list.getAdapter() != null);
		// Robolectric does not lay out list rows by itself; this creates them so getChildAt and
		// findViewById work.
		shadowOf(list).populateItems();
		return pay;
	}

	static PayModeDialog order(ListView list, int row) {
		// Keeps the dialog that was latest before the tap, so the wait cannot accept a
		// PayModeDialog left over from an earlier order.
		Dialog before = ShadowDialog.getLatestDialog();
		list.performItemClick(list.getChildAt(row), row, row);
		Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PayModeDialog);
		return (PayModeDialog) ShadowDialog.getLatestDialog();
	}

	static Activity history(PayAccountActivity pay) {
		pay.findViewById(R.id.pay_history_txt).performClick();
		// Builds the history screen from the Intent the tap started.
		return Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
	}

	/** Shares interview 1 from its page; the share panel stand-in completes the share. */
	static void share() {
		Intent it = new Intent().putExtra("id", "1");
		InterviewDetailActivity page = Robolectric.buildActivity(InterviewDetailActivity.class, it).setup().get();
		TextView title = page.findViewById(R.id.interview_detail_title);
		// The page's content arrives from the server; the title being filled shows it has loaded
		// before share is tapped.
		Backend.waitUntil(() -> title.getText().length() > 0);
		page.findViewById(R.id.interview_detail_share).performClick();
	}

	/**
	 * Registers a user (password 123456) over the server's HTTP API, gives a nick (and a man's sex and a birthday)
	 * unless nick is null, and logs in through LoginActivity; returns the registration's token.
	 */
	static String newUser(String phone, String nick) throws Exception {
		// Called only so the server exists before the first request; its return value is not used.
		Backend.server();
		call(null, "Member", "get_verif", "value", phone, "from", "register");
		// Registration needs the code that get_verif issued, read back from the server by
		// lastCode; the password is sent as its MD5 hash.
		String token = NewUser.post(null, "Member", "register", "username", phone, "password", StringUtils.stringMD5("123456"),
				"verif", Backend.server().lastCode(phone)).getJSONObject("data").getJSONObject("config").getString("token");
		if (nick != null) {
			call(token, "Space", "edit_info", "nick", nick, "sex", "1", "birthday", "1990-05-05");
		}
		// Logs the app in with the plain password, so screens built afterwards act as this user.
		Backend.logIn(phone, "123456");
		return token;
	}

	static String call(String token, String m, String a, String... kv) throws Exception {
		// Returns the whole JSON answer as a string, for calls whose answer the tests do not read.
		return NewUser.post(token, m, a, kv).toString();
	}
}
