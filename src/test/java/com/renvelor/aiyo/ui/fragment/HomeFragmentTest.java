/*
 * Drives the home tab of MainActivity under Robolectric against the in-process HTTP server that
 * Backend.server() returns. The static helpers call, post, register and couple build users, album
 * photos and partner requirements directly over HTTP. Each signed request carries an MD5 of the
 * token, the timestamp and the server's salt. home() logs in, builds MainActivity into field a and
 * waits for the list adapter. The view helpers then read rows, items, the badge and the cached
 * HomeData from that activity. The tests click rows, buttons and dialogs and check started
 * intents, toasts, the badge and the cache.
 */
package com.renvelor.aiyo.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.adapter.HomeDataAdapter;
import com.renvelor.aiyo.bean.HomeData;
import com.renvelor.aiyo.bean.HomeDataAct;
import com.renvelor.aiyo.bean.HomeDataItem;
import com.renvelor.aiyo.bean.Message;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.bean.UserItem;
import com.renvelor.aiyo.bean.UserLocation;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.ui.activity.ChatActivity;
import com.renvelor.aiyo.ui.activity.CommonWebView;
import com.renvelor.aiyo.ui.activity.ImagePagerActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.ui.activity.OtherDetailActivity;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.ui.activity.SearchHeartPersonActivity;
import com.renvelor.aiyo.ui.activity.UserAccountActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.widget.CustomDialog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renvelor.aiyo.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.AppProxy;
import server.ReplacementServer;

import static com.renvelor.aiyo.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the home tab does, from MainActivity against the backend replacement in-process. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Start value for generated phone suffixes and statures. Each register call advances it, so
	 * users created within one run get distinct phone numbers.
	 */
	private static int next = (int) (System.nanoTime() % 9000);

	/**
	 * The activity that every view helper reads from. home() sets it, and tests that rebuild
	 * MainActivity reassign it.
	 */
	private Activity a;
	/**
	 * Set by couple() for the tests that act as the man, for example to block the woman, or that
	 * check his uid.
	 */
	private String manToken, manUid;

	@After
	public void noLocation() {
		// Clears any location a test injected, so the next test's home start does not show a
		// city-switch prompt.
		LocationClient.setLocation(null);
	}

	// ---- setup through the replacement's HTTP API ----

	static JSONObject call(String token, String m, String act, String... kv) throws Exception {
		// Unix seconds. The same ts goes into the query and into the keysign hash, so both must
		// come from this one value.
		long ts = System.currentTimeMillis() / 1000;
		StringBuilder q = new StringBuilder("timestamp=" + ts);
		// Without a token, as in registration, neither keysign nor the PHPSESSID cookie is sent.
		if (token != null)
			q.append("&keysign=").append(StringUtils.stringMD5(token + ts + server.ReplacementServer.SALT));
		// kv is read as key/value pairs; only the values are URL-encoded in UTF-8. For example,
		// call(t, "Space", "edit_info", "nick", "U0042") sends "timestamp=…&keysign=…&nick=U0042".
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return post(token, m, act, "application/x-www-form-urlencoded", q.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * m and act become the m= and a= query parameters. The token travels as the PHPSESSID cookie,
	 * while the caller's body carries the signature.
	 */
	static JSONObject post(String token, String m, String act, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.server().port()
				+ "/index_new.php?g=app1&m=" + m + "&a=" + act).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (token != null)
			c.setRequestProperty("Cookie", "PHPSESSID=" + token);
		// With setDoOutput(true) this write makes the request a POST. The response is only read
		// afterwards.
		c.getOutputStream().write(body);
		try (InputStream in = c.getInputStream()) {
			JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// Any non-zero status fails the test, with the whole response as the message. So every
			// setup call doubles as an assertion, and callers only ever see the data object.
			assertEquals(o.toString(), 0, o.getInt("status"));
			return o.getJSONObject("data");
		}
	}

	/** Registers a complete user in 宜昌 (stature given); returns {phone, token, uid}. */
	static String[] register(String sex, String stature) throws Exception {
		// For example, next = 42 gives "13900070042". Taking next modulo 10000 keeps the suffix at
		// four digits.
		String phone = "1390007" + String.format("%04d", next++ % 10000);
		// The server records the verification code. lastCode(phone) reads it back so registration
		// can submit it.
		call(null, "Member", "get_verif", "value", phone, "from", "register");
		JSONObject d = call(null, "Member", "register", "username", phone, "password",
				StringUtils.stringMD5("123456"), "verif", Backend.server().lastCode(phone));
		String token = d.getJSONObject("config").getString("token");
		// substring(7) keeps the four generated digits, so phone 13900070042 gets the nick
		// "U0042". These fields fill in the profile that MainActivity needs after login.
		call(token, "Space", "edit_info", "nick", "U" + phone.substring(7), "sex", sex, "birthday", "1992-05-01",
				"province", "湖北", "city", "宜昌", "profession", "老师", "stature", stature);
		return new String[]{phone, token, d.getJSONObject("selfinfo").getString("uid")};
	}

	/** A man with two album photos and a stature no one else has, which the woman returned asks for; her phone. */
	String couple() throws Exception {
		// Statures run from 101 to 160. For example, next = 45 gives 146. The value is taken
		// before register advances next.
		String stature = String.valueOf(101 + next % 60);
		String[] m = register("1", stature);
		manToken = m[1];
		manUid = m[2];
		// The image bytes are held as an ISO-8859-1 string, so each byte maps to one char. They
		// are written back byte for byte when the multipart body is encoded with the same charset.
		String b = "*****", png = new String(new URL("http://127.0.0.1:" + Backend.server().port()
				+ "/App1/user/s1/a.jpg").openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Two parts, albumpic0 and albumpic1, give the man the two album photos that
		// aCardsPhotoOpensThePager counts.
		for (int i = 0; i < 2; i++)
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"albumpic" + i + "\"; filename=\"p" + i
					+ ".png\"\r\n\r\n" + png + "\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
		// In this multipart upload, timestamp and keysign travel as form fields rather than in a
		// query string. They are signed the same way as in call().
		long ts = System.currentTimeMillis() / 1000;
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"timestamp\"\r\n\r\n" + ts + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"keysign\"\r\n\r\n"
				+ StringUtils.stringMD5(m[1] + ts + server.ReplacementServer.SALT) + "\r\n--" + b + "--\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// The boundary in the content type must match the "--*****" separators. The body is closed
		// by the final "--*****--".
		post(m[1], "Space", "album_up", "multipart/form-data; boundary=" + b, body.toByteArray());
		String[] w = register("0", "160");
		// Her minimum and maximum stature are both his value, so her requirement range is a single
		// number.
		call(w[1], "Space", "edit_rinfo", "stature_t", stature, "stature_d", stature);
		return w[0];
	}

	// ---- the app ----

	Activity home(String phone) {
		Intent main = Backend.logIn(phone, "123456");
		// Login yields a MainActivity intent only once the profile is complete; otherwise the test
		// stops here.
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// Polls until the first load has set an adapter with more than two rows. Backend.settle
		// then lets the follow-up requests finish.
		Backend.waitUntil(() -> adapter() != null && adapter().getCount() > 2);
		// the list shows the cards first; the ads (and the badge) come with later requests
		Backend.settle();
		return a;
	}

	ListView list() {
		// The pull-to-refresh view wraps a plain ListView. Item positions and clicks go through
		// that inner list.
		return ((PullToRefreshListView) a.findViewById(R.id.home_listview)).getRefreshableView();
	}

	HomeDataAdapter adapter() {
		HeaderViewListAdapter h = (HeaderViewListAdapter) list().getAdapter();
		// The list's adapter is a HeaderViewListAdapter because of the header views. It is null
		// before any load succeeds, which waitUntil polls on and
		// aPullAfterAFailedFirstLoadLoadsTheCards asserts.
		return h == null ? null : (HomeDataAdapter) h.getWrappedAdapter();
	}

	HomeDataItem item(int i) {
		return (HomeDataItem) adapter().getItem(i);
	}

	View row(int i) {
		// Builds a new row with no convertView, so clicks hit a view bound to the item's current
		// state, not the one on screen.
		return adapter().getView(i, null, list());
	}

	void clickRow(int i) {
		// The ListView counts header rows while the adapter does not. With one header, clickRow(2)
		// clicks position 3 with id 2.
		list().performItemClick(row(i), i + list().getHeaderViewsCount(), i);
	}

	static int icon(View v) {
		// Compares icons by the drawable resource they were created from, as in the like-button
		// checks.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	String badge() {
		return ((TextView) a.findViewById(R.id.home_lock_num)).getText().toString();
	}

	static UserInfo me() {
		return (UserInfo) AppContext.getInstance().readObject("user_info.data");
	}

	static HomeData cache() {
		// The cache key depends on me(), so the stored user_info.data must be present first.
		return (HomeData) AppContext.getInstance().readObject("home_datas_" + me().getUid());
	}

	Intent started() {
		// Falls back to the application's started activities when the activity itself started
		// none.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null)
			i = shadowOf(AppContext.getInstance()).getNextStartedActivity();
		return i;
	}

	CustomDialog lockDialog(int i) {
		row(i).findViewById(R.id.lock_image_btn).performClick();
		// The lock button opens its dialog synchronously, so the latest dialog is the one just
		// shown.
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Unlocks the first card (the man of couple()) through its lock button and the dialog. */
	void unlockFirst() {
		CustomDialog d = lockDialog(0);
		assertEquals("解锁提示", text(d, R.id.alertdialog_title));
		d.findViewById(R.id.alertdialog_bt_pos).performClick();
		Backend.waitUntil(() -> item(0).getDataUser() != null);
	}

	String pullLabel() {
		// Reaches the header label by child position: the first child of the pull-to-refresh view,
		// its second child, then that child's first child. This depends on the header layout's
		// order.
		ViewGroup header = (ViewGroup) ((ViewGroup) a.findViewById(R.id.home_listview)).getChildAt(0);
		return ((TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	void pullDown() {
		View ptr = a.findViewById(R.id.home_listview);
		// Down at y = 50, then ten moves 60 px apart, then up at y = 650 after 120 ms. That is a
		// 600 px drag, enough to trigger a refresh.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + 60 * i, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	// ---- what the home tab does ----

	@Test
	public void loadsTodaysLockedCardsWithTheAdsAndCachesThem() throws Exception {
		home(couple());
		HomeDataAdapter ad = adapter();
		int cards = 0, ads = 0, acts = 0;
		// row(i) binds every item before classifying it. Acts are HomeDataAct, ads are type 6, and
		// locked cards have no user but a rule name.
		for (int i = 0; i < ad.getCount(); i++) {
			row(i);
			Object o = ad.getItem(i);
			if (o instanceof HomeDataAct)
				acts++;
			else if (((HomeDataItem) o).getType() == 6)
				ads++;
			else if (((HomeDataItem) o).getDataUser() == null && !((HomeDataItem) o).getRule_name().isEmpty())
				cards++;
		}
		assertTrue(cards > 0 && acts > 0);
		assertEquals(2, ads);
		// The two ads sit at list positions 2 and 4. One opens an activity, the other a web page.
		assertEquals("activity", item(2).getHomeAd().getClazz());
		assertEquals("web", item(4).getHomeAd().getClazz());
		// A new user's badge shows 2.
		assertEquals("2", badge());
		HomeData cached = cache();
		// The adapter shows exactly the cached variables (cards and ads) followed by the cached
		// acts.
		assertEquals(ad.getCount(), cached.getVariables().size() + cached.getDataActs().size());
		// the next start shows the cached cards
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeDataAdapter second = (HomeDataAdapter) ((HeaderViewListAdapter) ((PullToRefreshListView) again
				.findViewById(R.id.home_listview)).getRefreshableView().getAdapter()).getWrappedAdapter();
		assertEquals(item(0).getRule_name(), ((HomeDataItem) second.getItem(0)).getRule_name());
	}

	@Test
	public void pullAfterTheDailyRefreshBringsTheNextBatch() throws Exception {
		home(couple());
		String sex = "汉子";
		// Before noon the label shows the next refresh time; from 12:00 on it invites a pull.
		assertTrue(pullLabel(), pullLabel().contains(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12
				? "下拉可以刷新出新" + sex : "下次" + sex + "刷新时间：中午12点"));
		String first = item(0).getRule_name();
		// a day later on the phone, and past the refresh hour on the server
		HomeData cached = cache();
		// Moving current_date back 86400000 ms (24 h) makes the saved batch look like yesterday's.
		cached.setCurrent_date(StringUtils.DateToStr(new Date(System.currentTimeMillis() - 86400000L)));
		cached.getDataActs().clear(); // a day without activities; the next batch brings some
		AppContext.getInstance().saveObject(cached, "home_datas_" + me().getUid());
		// The server clock is pushed one second past to_next_time, so the server deals a new batch
		// on the next request.
		Backend.server().advanceClock(cached.getTo_next_time() + 1);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitUntil(() -> adapter() != null);
		assertTrue(pullLabel().contains("下拉可以刷新出新" + sex));
		pullDown();
		// Waits on the cache, then checks that the adapter shows the same new first card.
		Backend.waitUntil(() -> !first.equals(cache().getVariables().get(0).getRule_name()));
		assertNotEquals(first, item(0).getRule_name());
		assertFalse(cache().getDataActs().isEmpty());
		assertEquals(adapter().getCount(), cache().getVariables().size() + cache().getDataActs().size());
	}

	@Test
	public void switchingToTheLocatedCityLoadsItsPeople() throws Exception {
		String phone = couple();
		BDLocation l = new BDLocation();
		l.setCity("成都市");
		l.setProvince("四川省");
		l.setLatitude(30.66);
		l.setLongitude(104.07);
		// The injected location, a different city from the registered 宜昌, is set before home(), so
		// the start-up check offers the switch.
		LocationClient.setLocation(l);
		home(phone);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否切换到当前城市'成都市'，查看有缘人？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button click before the setting is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppContext.getInstance().getLocationSetting("loc_setting_key"));
		Backend.settle();
		// The card text doubles as the failure message, showing which city came back.
		assertTrue(item(0).getText(), item(0).getText().contains("成都"));
	}

	@Test
	public void badgeShowsKeysPlusGemsAbove99As99Plus() throws Exception {
		String[] u = register("0", "160");
		home(u[0]);
		assertEquals("2", badge());
		float size = ((TextView) a.findViewById(R.id.home_lock_num)).getTextSize();
		// After the order is paid, the account holds 128 gems plus the 2 starting keys, 130 in
		// all, which the badge caps at "99+".
		JSONObject order = call(u[1], "Space", "create_order", "amount", "108").getJSONObject("data");
		assertTrue(Backend.server().markOrderPaid(order.getString("oid")));
		// This broadcast makes the home tab fetch the counts again. The badge otherwise keeps the
		// value shown at load.
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("action.update.homekeys"));
		Backend.waitUntil(() -> "99+".equals(badge()));
		assertEquals(128, cache().getGem());
		// one free match, then 31 paid ones: 130 down to 99, back in the usual size
		for (int i = 0; i < 32; i++)
			call(u[1], "Index", "themostone_check", "ifp", "YES");
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("action.update.homekeys"));
		Backend.waitUntil(() -> "99".equals(badge()));
		// A delta of 0 requires exactly the text size recorded before the badge showed "99+".
		assertEquals(size, ((TextView) a.findViewById(R.id.home_lock_num)).getTextSize(), 0);
	}

	@Test
	public void unlockSpendsAKeyAndTurnsTheCardIntoTheUser() throws Exception {
		home(couple());
		CustomDialog d = lockDialog(0);
		assertEquals("确定使用1颗爱情宝石详细了解这个汉子么？", text(d, R.id.alertdialog_message));
		d.findViewById(R.id.alertdialog_bt_pos).performClick();
		Backend.waitUntil(() -> item(0).getDataUser() != null);
		assertEquals(manUid, item(0).getDataUser().getUid());
		// Unlocking turns the card into type 3 and fills in its user. The badge then drops from 2
		// to 1.
		assertEquals(3, item(0).getType());
		Backend.waitUntil(() -> "1".equals(badge()));
		assertEquals(manUid, cache().getVariables().get(0).getDataUser().getUid());
	}

	@Test
	public void likeStoresTheMessageAndUnlikeUndoesIt() throws Exception {
		home(couple());
		unlockFirst();
		// The like view comes from one row built before the click. Its icon is checked on that
		// same view after the request returns.
		View like = row(0).findViewById(R.id.home_item_like_image);
		like.performClick();
		Backend.waitUntil(() -> "likey".equals(item(0).getDataUser().getRelation()));
		assertEquals(R.drawable.home_item_like_press, icon(like));
		assertEquals("喜欢" + item(0).getDataUser().getNick() + "了，可到‘我的’喜欢列表查看哦", toast());
		// The like is also stored locally as one Message row addressed to the man.
		List<Message> sent = AppContext.dbUtils.findAll(Selector.from(Message.class));
		assertEquals(1, sent.size());
		assertEquals(manUid, sent.get(0).getUid());
		assertEquals(me().getNick() + "喜欢了你，快去看看Ta吧！", sent.get(0).getContent());
		assertEquals("1", me().getLike_num());
		assertEquals("likey", cache().getVariables().get(0).getDataUser().getRelation());
		like.performClick();
		// Unliking resets the relation to an empty string and the user's like count to "0".
		Backend.waitUntil(() -> "".equals(item(0).getDataUser().getRelation()));
		assertEquals("0", me().getLike_num());
		assertEquals(R.drawable.home_item_like_nomal, icon(like));
	}

	@Test
	public void chatFromACardOpensTheChat() throws Exception {
		home(couple());
		unlockFirst();
		row(0).findViewById(R.id.home_item_chat_image).performClick();
		// started() checks both the activity and the application, wherever the chat was launched
		// from.
		Intent i = started();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(manUid, ((UserItem) i.getSerializableExtra("UserItem")).getUid());
	}

	@Test
	public void clickingAUserCardOpensTheProfile() throws Exception {
		home(couple());
		unlockFirst();
		clickRow(0);
		Intent i = started();
		assertEquals(OtherDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(manUid, i.getStringExtra(OtherDetailActivity.INTENT_USER_ID));
	}

	@Test
	public void adsAndOfficialActsOpenWhatTheyName() throws Exception {
		// A user without a matched man. Positions 2 and 4 still hold the ads.
		home(register("0", "160")[0]);
		clickRow(2);
		Intent i = started();
		assertEquals(ActivityDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		clickRow(4);
		i = started();
		assertEquals(CommonWebView.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").contains("m=Share&a=topic"));
		// Acts follow all cached variables in the adapter, so the first act sits at index
		// variables.size().
		int act = cache().getVariables().size();
		HomeDataAct official = (HomeDataAct) adapter().getItem(act);
		// uid "0" marks an official act. Clicking it opens ActivityDetailActivity with the act's
		// target as id.
		assertEquals("0", official.getUid());
		clickRow(act);
		i = started();
		assertEquals(ActivityDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(official.getTarget(), i.getStringExtra("id"));
	}

	@Test
	public void aCardsPhotoOpensThePager() throws Exception {
		home(couple());
		unlockFirst();
		ViewGroup strip = row(0).findViewById(R.id.containerLayout);
		// The two children are the man's two album photos from couple().
		assertEquals(2, strip.getChildCount());
		strip.getChildAt(1).performClick();
		Intent i = started();
		assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
		// Building the pager from the captured intent shows what it received. The second photo
		// being clicked gives current item 1.
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().get();
		ViewPager photos = pager.findViewById(R.id.statusImgPager);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(1, photos.getCurrentItem());
		pager.findViewById(R.id.title_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the menu listener directly with the download item rather than clicking inside the
		// popup.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_download));
		Backend.waitUntil(() -> toast() != null && toast().startsWith("图片已保存到"));
	}

	@Test
	public void theBadgeOpensMyAccount() throws Exception {
		home(register("1", "175")[0]);
		a.findViewById(R.id.diamond_layout).performClick();
		assertEquals(UserAccountActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void matchingOpensFromHome() throws Exception {
		home(register("1", "175")[0]);
		a.findViewById(R.id.home_person_layout).performClick();
		assertEquals(SearchHeartPersonActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theGuideOverlaysShowUntilConfirmed() throws Exception {
		home(register("1", "175")[0]);
		View guide = a.findViewById(R.id.guide_home_page_layout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.findViewById(R.id.guide_for_sure_img).performClick();
		// Confirming the overlay clears the stored guide flag, which is read back as false.
		assertFalse(AppContext.getInstance().getAppGuideSetting(HomeFragment.HOME_GUIDE_KEY));
		Backend.waitUntil(() -> guide.getVisibility() == View.GONE);
		a.findViewById(R.id.square_layout).performClick();
		// The square tab switches fragments through posted work, so the looper must run before the
		// find overlay exists.
		shadowOf(Looper.getMainLooper()).idle();
		View find = a.findViewById(R.id.guide_find_page_layout);
		assertEquals(View.VISIBLE, find.getVisibility());
		find.findViewById(R.id.guide_for_sure_img).performClick();
		assertFalse(AppContext.getInstance().getAppGuideSetting(FindFragment.FIND_GUIDE_KEY));
		Activity other = Robolectric.buildActivity(OtherDetailActivity.class, new Intent()
				.putExtra(OtherDetailActivity.INTENT_USER_ID, "10001")).setup().get();
		View overlay = other.findViewById(R.id.guide_other_page_layout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.findViewById(R.id.guide_for_sure_img).performClick();
		assertFalse(AppContext.getInstance().getAppGuideSetting(OtherDetailActivity.OTHER_GUIDE_KEY));
		Backend.waitUntil(() -> overlay.getVisibility() == View.GONE);
	}

	// ---- rules ----

	@Test
	public void unlockingWithNoKeysAndNoGemsLeadsToBuyingAndSpendsNothing() throws Exception {
		String[] u = register("0", "160");
		// Before the app starts, the user spends both starting keys over HTTP on the first two
		// cards of her batch.
		JSONArray cards = call(u[1], "Index", "index_onepsix").getJSONArray("variables");
		for (int i = 0; i < 2; i++)
			call(u[1], "Index", "open_key", "rulename", cards.getJSONObject(i).getString("rule_name"));
		home(u[0]);
		assertEquals("0", badge());
		int locked = 0;
		// Skips unlocked cards and ads to find the first locked row, which lockDialog then opens.
		while (item(locked).getDataUser() != null || item(locked).getType() == 6)
			locked++;
		CustomDialog d = lockDialog(locked);
		assertEquals("您当前没有爱情宝石了", text(d, R.id.alertdialog_title));
		assertEquals("去购买", text(d, R.id.alertdialog_bt_pos));
		d.findViewById(R.id.alertdialog_bt_pos).performClick();
		assertEquals(PayAccountActivity.class.getName(), started().getComponent().getClassName());
		JSONObject account = call(u[1], "Space", "account").getJSONObject("account");
		// The purchase path spends nothing: keys plus gems stay 0, and the card stays locked.
		assertEquals(0, account.getInt("keys") + account.getInt("gem"));
		assertEquals(null, item(locked).getDataUser());
	}

	@Test
	public void decliningTheCitySwitchKeepsLocationRecommendationOff() throws Exception {
		BDLocation l = new BDLocation();
		l.setCity("杭州市");
		l.setProvince("浙江省");
		// Only city and province are set here, and the province differs from the registered one.
		LocationClient.setLocation(l);
		home(register("1", "175")[0]);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("可到设置中开启定位推荐", toast());
		assertFalse(AppContext.getInstance().getLocationSetting("loc_setting_key"));
		// Declining still stores the located city in user_loc.data while leaving the
		// recommendation setting false.
		assertEquals("杭州市", ((UserLocation) AppContext.getInstance().readObject("user_loc.data")).getCity());
	}

	@Test
	public void aRefusedLikeRestoresTheIcon() throws Exception {
		home(couple());
		unlockFirst();
		// the man blocks her after her cards were dealt
		call(manToken, "Interact", "Shielding", "frid", me().getUid());
		View like = row(0).findViewById(R.id.home_item_like_image);
		like.performClick();
		Backend.waitUntil(() -> "对方已将你屏蔽".equals(toast()));
		// A refused like leaves the relation empty and restores the normal icon on the same view.
		assertEquals("", item(0).getDataUser().getRelation());
		assertEquals(R.drawable.home_item_like_nomal, icon(like));
	}

	@Test
	public void aPullAfterAFailedFirstLoadLoadsTheCards() throws Exception {
		// The login intent is taken while the shared server is still reachable.
		Intent main = Backend.logIn(register("0", "160")[0], "123456");
		// the first load finds no server
		ReplacementServer down = ReplacementServer.start();
		AppProxy.use(down);
		// The app is pointed at a server that is then stopped, so MainActivity's first load fails
		// and no adapter is set.
		down.stop();
		a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Backend.settle();
		assertEquals(null, adapter());
		// Requests go back to the shared server before the pull, so only the pull can produce the
		// cards.
		AppProxy.use(Backend.server());
		pullDown();
		Backend.waitUntil(() -> adapter() != null && adapter().getCount() > 2);
	}
}
