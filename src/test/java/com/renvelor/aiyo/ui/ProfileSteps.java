package com.renvelor.aiyo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.api.UrlManager;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.utils.StringUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the profile tests: new users (phones 1390011xxxx, password 123456) registered on the backend
 * replacement through its HTTP API, with a nick completed as CompleteDetailInfoActivity sends it (born
 * 1992, 湖北武汉, nature tag 1, slogan 爱旅行); an album photo for them; the screen steps the tests share.
 */
public final class ProfileSteps {

	public static String phone, token;

	private ProfileSteps() {
	}

	/** Logs the user with {@link #phone} in through LoginActivity and opens MainActivity's "me" tab. */
	public static Activity meTab() {
		Backend.logIn(phone, "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.me_layout).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Clicks the view and sets up the screen the click starts. */
	public static Activity open(Activity from, int view) throws Exception {
		return open(from.findViewById(view));
	}

	public static Activity open(View view) throws Exception {
		view.performClick();
		Intent i = shadowOf((Activity) view.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Clicks the item of the latest popup menu; false when it is hidden. */
	public static boolean menu(int item) {
		PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem i = m.getMenu().findItem(item);
		if (!i.isVisible())
			return false;
		shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(i);
		return true;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the positive button of the latest dialog and lets the main looper run; returns the dialog. */
	public static AlertDialog confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return d;
	}

	/** Types the slogan into the "me" tab's slogan dialog and confirms it; returns the dialog. */
	public static AlertDialog slogan(Activity main, String slogan) {
		main.findViewById(R.id.love_sologan_edit_btn).performClick();
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(slogan);
		return confirm();
	}

	/**
	 * Picks the camera in the open avatar picker of c's screen, then recreates the screen while the
	 * camera is open and again while the crop is, and waits for the upload's confirmation.
	 */
	public static void shootAcrossRecreations(ActivityController<?> c) throws Exception {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(c.recreate().get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(c.get()).getNextStartedActivity();
		shadowOf(c.recreate().get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitUntil(() -> "图片上传成功，请耐心等待审核".equals(Screens.toast()));
	}

	/** Writes a small JPEG picture at the path, as a camera, crop or gallery would. */
	public static File jpeg(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Scrolls a profile page (own or another's) down by t pixels; returns the alpha of its title. */
	public static float titleAlpha(Activity a, int t) {
		View page = a.findViewById(R.id.zoom_scollview);
		page.scrollTo(0, t);
		return ((View) page.getParent()).findViewById(R.id.title_name).getAlpha();
	}

	/** The text of the latest toast (UIHelper.makeDefaultToast shows it in its own view). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : String.valueOf(((TextView) t.getView().findViewById(R.id.toast_text)).getText());
	}

	/** Uploads one album photo for the user last registered, as the app's album_up does. */
	public static void album() throws Exception {
		HttpURLConnection c = post(token, "Space&a=album_up");
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--xx\r\nContent-Disposition: form-data; name=\"albumpic0\"; filename=\"a.jpg\"\r\n\r\njpg\r\n--xx--\r\n"
					.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().readAllBytes();
	}

	/** Registers the next free 1390011xxxx phone (left in {@link #phone}) and returns the new uid. */
	public static String register(String nick, int sex) throws Exception {
		Backend.server();
		for (int n = 1; ; n++) {
			phone = String.format("1390011%04d", n);
			if (call(null, "Member&a=get_verif", "type=telphone&from=register&value=" + phone).optInt("status") == 0)
				break;
		}
		JSONObject d = call(null, "Member&a=register", "username=" + phone + "&password=" + StringUtils.stringMD5("123456")
				+ "&verif=" + Backend.server().lastCode(phone)).getJSONObject("data");
		token = d.getJSONObject("config").getString("token");
		if (nick != null)
			call(token, "Space&a=edit_info", "nick=" + enc(nick) + "&sex=" + sex
					+ "&birthday=1992-06-01&province=" + enc("湖北") + "&city=" + enc("武汉") + "&tags=1&gid=1&introduction=" + enc("爱旅行"));
		return d.getJSONObject("selfinfo").getString("uid");
	}

	/** Posts the form to index_new.php?g=app1&m=<ma>, signed as ApiClient signs when a token is given. */
	public static JSONObject call(String token, String ma, String form) throws Exception {
		HttpURLConnection c = post(token, ma);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static HttpURLConnection post(String token, String ma) throws Exception {
		long ts = System.currentTimeMillis() / 1000;
		String sign = token == null ? "" : "&timestamp=" + ts + "&keysign=" + StringUtils.stringMD5(token + ts + ApiClient.MD);
		HttpURLConnection c = (HttpURLConnection) new URL(UrlManager.getHttpUrl("index_new.php?g=app1&m=" + ma + sign)).openConnection();
		c.setDoOutput(true);
		if (token != null)
			c.setRequestProperty("Cookie", "PHPSESSID=" + token);
		return c;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
