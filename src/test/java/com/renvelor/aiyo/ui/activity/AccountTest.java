/*
 * Drives the account screens against the backend replacement. It covers logging in, code requests
 * and their countdown, signing up, resetting the password, and the terms page. It also covers
 * completing the profile, leaving or skipping completion, logging out, and a session or signature
 * the server rejects. Each screen is built from the intent the previous one started, and
 * asynchronous answers are awaited with Backend.waitUntil. The 1380000xxxx phones log in with
 * 123456 or are refused as registered. Each 1390006xxxx phone is signed up by the test that uses
 * it.
 */
package com.renvelor.aiyo.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.TextView;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.bean.UserInfo;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.BaseActivity;
import com.renvelor.aiyo.ui.ShadowMediaScan;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.renvelor.aiyo.ui.activity.AccountSteps.PASSWORD;
import static com.renvelor.aiyo.Screens.toast;
import static com.renvelor.aiyo.ui.ProfileSteps.shootAcrossRecreations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, codes, sign up, password reset, terms, completing the profile, leaving it, log out, re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * A BaseActivity that is never set up, used only to reach getUserInfo, the stored signed-in
	 * user; it returns null after logout.
	 */
	private static UserInfo user() {
		return new BaseActivity().getUserInfo();
	}

	/**
	 * Presses the latest AlertDialog's positive button, then runs the main looper so the work its
	 * handler posts completes.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void logInWithACompleteProfileOpensMainAndKeepsThePhone() {
		// Backend.logIn returns the intent the login screen started, here MainActivity.
		assertEquals(MainActivity.class.getName(), screen(Backend.logIn("13800000001", "123456")));
		assertNotNull(AppContext.getInstance().getProperty("token"));
		assertEquals("10001", user().getUid());
		// A new login screen prefills the phone of the last successful login.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", text(again, R.id.my_login_name));
	}

	@Test
	public void logInWithoutAProfileOpensCompletion() {
		AccountSteps.signUp("13900060003");
		// A user who signed up with no nick is logged in. Login sends them to completion, passes
		// the token as an extra, and toasts.
		Intent next = Backend.logIn("13900060003", PASSWORD);
		assertEquals(CompleteDetailInfoActivity.class.getName(), screen(next));
		assertEquals(AppContext.getInstance().getProperty("token"), next.getStringExtra("token"));
		assertEquals("资料未完善，请先填写基本资料", toast());
	}

	@Test
	public void logInRefusalsShowTheirMessage() {
		Backend.server();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.my_login_name, "13800000001");
		// With no password typed, the toast appears without a request, so no wait is needed; the
		// wrong password's refusal further on comes asynchronously.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入您的密码", toast());
		type(login, R.id.my_password, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		Backend.waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// A refused login stores no token.
		assertNull(AppContext.getInstance().getProperty("token"));
	}

	@Test
	public void requestingACodeStartsTheCountdown() {
		Activity reg = AccountSteps.fillSignUp("13900060004");
		assertEquals("获取验证码成功", toast());
		Button button = reg.findViewById(R.id.btn_verifyCode);
		// Either 60 or 59, because a second may pass between the countdown's start and this read.
		assertTrue(button.getText().toString().matches("(60|59)秒后重新发送"));
		assertFalse(button.isClickable());
		// Moving the main clock on 60 seconds runs the countdown to its end, and the button
		// becomes clickable again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取验证码", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void leavingTheFormStopsTheCountdown() {
		Backend.server();
		ActivityController<RegistActivity> form = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 1)).setup();
		type(form.get(), R.id.regist_phone, "13900060014");
		Button button = form.get().findViewById(R.id.btn_verifyCode);
		button.performClick();
		Backend.waitUntil(() -> !button.isClickable());
		String shown = button.getText().toString();
		// After destroy, five more seconds leave the label unchanged, so the countdown no longer
		// touches the view.
		form.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(shown, button.getText().toString());
	}

	@Test
	public void codeRequestRefusals() {
		Backend.server();
		Activity reg = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		// A seven-digit number is refused before any request, so the toast is read at once.
		type(reg, R.id.regist_phone, "1380000");
		reg.findViewById(R.id.btn_verifyCode).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(reg, R.id.regist_phone, "13800000004");
		reg.findViewById(R.id.btn_verifyCode).performClick();
		Backend.waitUntil(() -> "该手机号已注册".equals(toast()));
		// Flag 2 opens the reset form; it refuses an unregistered phone, and no code is logged for
		// it.
		Activity reset = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 2)).setup().get();
		type(reset, R.id.regist_phone, "13900069999");
		reset.findViewById(R.id.btn_verifyCode).performClick();
		Backend.waitUntil(() -> "该手机号未注册".equals(toast()));
		assertNull(Backend.server().lastCode("13900069999"));
	}

	@Test
	public void signUpWithTheLoggedCodeOpensCompletionSignedIn() {
		Intent next = AccountSteps.signUp("13900060005");
		assertEquals(CompleteDetailInfoActivity.class.getName(), screen(next));
		// The uid and token handed to completion match the stored user and token; the nick is
		// still empty.
		assertEquals(user().getUid(), next.getStringExtra("uid"));
		assertEquals(AppContext.getInstance().getProperty("token"), next.getStringExtra("token"));
		assertEquals("", user().getNick());
	}

	@Test
	public void signUpFormChecksBeforeSending() {
		Activity reg = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		// The form's checks run in order: an empty field, then a password under 6 characters, then
		// a mismatch. Each one stops before a request, so each toast is read without waiting.
		reg.findViewById(R.id.btn_regist).performClick();
		assertEquals("输入不能为空", toast());
		type(reg, R.id.regist_phone, "13900060006");
		type(reg, R.id.regist_verify_code, "123456");
		type(reg, R.id.regist_password, "abc");
		type(reg, R.id.confirm_password, "abc");
		reg.findViewById(R.id.btn_regist).performClick();
		assertEquals("密码长度至少6位哦", toast());
		type(reg, R.id.confirm_password, "abcdefg");
		type(reg, R.id.regist_password, "abcdef");
		reg.findViewById(R.id.btn_regist).performClick();
		assertEquals("两次输入的密码不一致", toast());
	}

	@Test
	public void signUpRefusalsShowTheirMessage() {
		Activity reg = AccountSteps.fillSignUp("13900060007");
		String code = text(reg, R.id.regist_verify_code);
		// Picks whichever of two fixed codes differs from the real one, so the typed code is
		// always wrong.
		type(reg, R.id.regist_verify_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_regist).performClick();
		Backend.waitUntil(() -> "验证码错误".equals(toast()));
		type(reg, R.id.regist_verify_code, code);
		// 601 seconds on the replacement's clock expire the code; the finally block winds it back
		// so later tests get live codes.
		Backend.server().advanceClock(601);
		try {
			reg.findViewById(R.id.btn_regist).performClick();
			Backend.waitUntil(() -> "验证码已过期，请重新获取".equals(toast()));
		} finally {
			Backend.server().advanceClock(-601);
		}
		// a second form for the same phone: the first to send wins
		Activity first = AccountSteps.fillSignUp("13900060008"), second = AccountSteps.fillSignUp("13900060008");
		second.findViewById(R.id.btn_regist).performClick();
		Backend.waitUntil(second::isFinishing);
		first.findViewById(R.id.btn_regist).performClick();
		Backend.waitUntil(() -> "该手机号已注册".equals(toast()));
		// Refused forms stay open; only the form whose sign-up succeeded finished.
		assertFalse(reg.isFinishing() || first.isFinishing());
	}

	@Test
	public void resetPasswordWithACodeAndLogInWithTheNewOne() {
		AccountSteps.signUp("13900060009");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tips_forget_password).performClick();
		// The forgot-password link starts RegistActivity for a result; that intent builds the
		// reset form.
		Intent form = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity reset = Robolectric.buildActivity(RegistActivity.class, form).setup().get();
		assertEquals("找回密码", text(reset, R.id.title_name));
		type(reset, R.id.regist_phone, "13900060009");
		// The code before the request is kept, so the wait ends only once a new code is logged.
		String old = Backend.server().lastCode("13900060009");
		reset.findViewById(R.id.btn_verifyCode).performClick();
		Backend.waitUntil(() -> !old.equals(Backend.server().lastCode("13900060009")));
		type(reset, R.id.regist_password, "newpass");
		type(reset, R.id.confirm_password, "newpass");
		type(reset, R.id.regist_verify_code, Backend.server().lastCode("13900060009"));
		reset.findViewById(R.id.btn_regist).performClick();
		Backend.waitUntil(reset::isFinishing);
		assertEquals("修改成功，请登录", toast());
		// Result code 2 with the reset's result intent, delivered to the login screen, fills its
		// phone field.
		assertEquals(2, shadowOf(reset).getResultCode());
		shadowOf(login).receiveResult(form, 2, shadowOf(reset).getResultIntent());
		assertEquals("13900060009", text(login, R.id.my_login_name));
		// The new password logs in; the account still has no profile, so completion opens.
		assertEquals(CompleteDetailInfoActivity.class.getName(), screen(Backend.logIn("13900060009", "newpass")));
	}

	@Test
	public void termsOfServiceShowTheReplacementsDeal() {
		Backend.server();
		Activity reg = Robolectric.buildActivity(RegistActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		reg.findViewById(R.id.fuwutiaokuan_tv).performClick();
		Activity terms = Robolectric.buildActivity(WebviewContentActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		WebView web = terms.findViewById(R.id.web_view);
		// The terms are loaded as data rather than a URL; that data is Base64 and is decoded
		// before the text is searched.
		Backend.waitUntil(() -> shadowOf(web).getLastLoadData() != null);
		assertEquals("服务条款", text(terms, R.id.title_name));
		assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0), java.nio.charset.StandardCharsets.UTF_8).contains("爱哟用户服务协议"));
	}

	@Test
	public void completingTheProfileLandsOnMain() throws Exception {
		ActivityController<CompleteDetailInfoActivity> screen = Robolectric.buildActivity(CompleteDetailInfoActivity.class, AccountSteps.signUp("13900060010")).setup();
		// the place is picked first, then the screen is recreated (a rotation): it keeps the place and loads the tags once
		screen.get().findViewById(R.id.location_layout).performClick();
		Activity city = Robolectric.buildActivity(ChooseCityActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		ExpandableListView places = city.findViewById(R.id.listview_province_city);
		Backend.waitUntil(() -> places.getExpandableListAdapter() != null);
		// With groups 0 to 3 collapsed, flat positions 0 to 4 are the group headers and position 5
		// is group 4's first child. That child leads to 广东 and 广州, which are asserted at the end.
		places.expandGroup(4);
		places.performItemClick(null, 5, 0);
		// Lets the picked place and any pending answers reach the completion screen before the
		// tags are counted.
		Backend.settle();
		// Counted before recreation and compared after it; loading the tags twice would change the
		// count.
		int natureTags = ((GridLayout) screen.get().findViewById(R.id.nature_tag_gridLayout)).getChildCount();
		Activity c = screen.recreate().get();
		GridLayout nature = c.findViewById(R.id.nature_tag_gridLayout), interest = c.findViewById(R.id.interest_tag_gridLayout);
		Backend.settle();
		assertEquals(natureTags, nature.getChildCount());
		nature.getChildAt(0).performClick();
		interest.getChildAt(1).performClick();
		// avatar: from the gallery, then the crop writes the picture
		c.findViewById(R.id.add_real_image).performClick();
		// Item 1 of the avatar chooser starts the gallery; shootAcrossRecreations uses item 0 for
		// the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		// A content URI stands for the picked picture. The crop that follows writes to its
		// EXTRA_OUTPUT path, so the test writes a PNG there before returning RESULT_OK.
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(c).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(c).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "图片上传成功，请耐心等待审核".equals(toast()));
		c.findViewById(R.id.sex_layout).performClick();
		// Item 1 of the sex chooser ends as sex "0" in the stored user.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		c.findViewById(R.id.birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 4 is May.
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		type(c, R.id.nick_et, "小新");
		c.findViewById(R.id.btn_submit_regist).performClick();
		Backend.waitUntil(c::isFinishing);
		assertEquals(MainActivity.class.getName(), screen(shadowOf(c).getNextStartedActivity()));
		UserInfo me = user();
		assertEquals("小新", me.getNick());
		assertEquals("0", me.getSex());
		assertEquals("广东", me.getProvince());
		assertEquals("广州", me.getCity());
		// The avatar path contains the user's uid, so the upload was made as this user.
		assertTrue(me.getAvatar().startsWith("App1/user/" + me.getUid() + "/"));
	}

	@Test
	@Config(shadows = ShadowMediaScan.class)
	public void anAvatarShotOutlivesTheScreensRecreation() throws Exception {
		ActivityController<CompleteDetailInfoActivity> screen = Robolectric.buildActivity(CompleteDetailInfoActivity.class, AccountSteps.signUp("13900060014")).setup();
		// a picker that gives no picture back is told so
		screen.get().findViewById(R.id.add_real_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// RESULT_OK with no data: the picker gave no picture back, and a failure toast follows.
		shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("图片上传失败，请重试", toast());
		// Opens the chooser again; shootAcrossRecreations picks the camera from it.
		screen.get().findViewById(R.id.add_real_image).performClick();
		shootAcrossRecreations(screen);
	}

	@Test
	public void profileSubmitNeedsAnAvatarAndTagsHaveLimits() {
		Activity c = Robolectric.buildActivity(CompleteDetailInfoActivity.class, AccountSteps.signUp("13900060011")).setup().get();
		GridLayout nature = c.findViewById(R.id.nature_tag_gridLayout);
		// Waits for more than two nature tags, so the third click can go past the limit of two.
		Backend.waitUntil(() -> nature.getChildCount() > 2);
		for (int i = 0; i < 3; i++) {
			nature.getChildAt(i).performClick();
		}
		assertEquals("最多选择2个性格标签哦", toast());
		c.findViewById(R.id.btn_submit_regist).performClick();
		assertEquals("头像需要上传哦", toast());
	}

	@Test
	public void leavingCompletionLogsOut() {
		Intent next = AccountSteps.signUp("13900060012");
		Activity c = Robolectric.buildActivity(CompleteDetailInfoActivity.class, next).setup().get();
		// the back key asks first; the screen stays under the question
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both down and up are dispatched, so the screen sees a full back press.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(c.isFinishing());
		assertEquals("资料还没有完善，是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The return button asks too; once confirmed, the screen finishes through a delayed post,
		// hence waitWithClock.
		c.findViewById(R.id.return_imb).performClick();
		confirm();
		AccountSteps.waitWithClock(c::isFinishing);
		// Leaving completion starts no other screen.
		assertNull(shadowOf(c).getNextStartedActivity());
		// the session is over: the same screen again is sent to log in
		Activity again = Robolectric.buildActivity(CompleteDetailInfoActivity.class, next).setup().get();
		// The same intent's token no longer works, so the screen sends the user to log in.
		Backend.waitUntil(() -> shadowOf(again).getNextStartedActivity() != null);
		assertEquals("登录已失效，请重新登录", toast());
	}

	@Test
	public void skippingCompletionOpensMain() {
		Activity c = Robolectric.buildActivity(CompleteDetailInfoActivity.class, AccountSteps.signUp("13900060013")).setup().get();
		c.findViewById(R.id.tv_skip_this).performClick();
		assertEquals("资料还没有完善，是否跳过？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Skipping after the confirmation opens MainActivity and finishes completion.
		assertEquals(MainActivity.class.getName(), screen(shadowOf(c).getNextStartedActivity()));
		assertTrue(c.isFinishing());
	}

	@Test
	public void logOutFromSettingsClearsTheUserAndOpensLogin() {
		Backend.logIn("13800000006", "123456");
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.logout_btn).performClick();
		AccountSteps.waitWithClock(settings::isFinishing);
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(settings).getNextStartedActivity()));
		assertNull(AppContext.getInstance().getProperty("token"));
		assertNull(user());
		// Logging out also stops push delivery.
		assertTrue(JPushInterface.isPushStopped(settings));
	}

	@Test
	public void aDeadSessionDropsTheTokenAndOpensLogin() {
		Backend.logIn("13800000007", "123456");
		// The server does not know this token. MainActivity's first answer ends the session, drops
		// the token and opens login.
		AppContext.getInstance().setProperty("token", "ended-session");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitUntil(main::isFinishing);
		assertEquals("登录已失效，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
		assertNull(AppContext.getInstance().getProperty("token"));
	}

	@Test
	public void aSignatureThatDoesNotMatchSendsToLoginKeepingTheToken() {
		Backend.logIn("13800000008", "123456");
		String salt = ApiClient.MD;
		// A different salt makes every signature mismatch on the server. The salt is static and
		// shared by all tests, so the finally block restores it.
		ApiClient.MD = "another salt";
		try {
			Activity interview = Robolectric.buildActivity(InterviewDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
			Backend.waitUntil(interview::isFinishing);
			assertEquals("签名错误，请重新登录", toast());
			assertEquals(LoginActivity.class.getName(), screen(shadowOf(interview).getNextStartedActivity()));
			// Unlike a dead session, a signature refusal keeps the stored token.
			assertNotNull(AppContext.getInstance().getProperty("token"));
		} finally {
			ApiClient.MD = salt;
		}
	}
}
