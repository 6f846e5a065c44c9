package com.renvelor.aiyo.ui.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.utils.StringUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** A user of this tests (phones 1390010xxxx), registered and completed through the replacement's HTTP API. */
final class Member {

	private static int next;

	final String phone, uid, token;

	/** A new woman (sex "0") or man ("1") in Wuhan, password 123456. */
	Member(String sex) throws Exception {
		phone = String.format("1390010%04d", next++);
		call(null, "Member", "get_verif", "value=" + phone + "&from=register");
		String code = Backend.server().lastCode(phone);
		JSONObject data = call(null, "Member", "register", "username=" + phone + "&password=" + StringUtils.stringMD5("123456") + "&verif=" + code);
		token = data.getJSONObject("config").getString("token");
		uid = data.getJSONObject("selfinfo").getString("uid");
		call(token, "Space", "edit_info", "nick=" + phone.substring(7) + "&sex=" + sex + "&birthday=1993-05-01&province="
				+ URLEncoder.encode("湖北", "UTF-8") + "&city=" + URLEncoder.encode("武汉", "UTF-8"));
	}

	/** The account's keys + gems on the server. */
	int stones() throws Exception {
		JSONObject a = call(token, "Space", "account", "").getJSONObject("account");
		return a.getInt("keys") + a.getInt("gem");
	}

	/** The text of the latest toast (UIHelper's toasts carry it in their own view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** One signed call as this member; answers "data", fails on another status. */
	static JSONObject call(String token, String m, String a, String body) throws Exception {
		long ts = System.currentTimeMillis() / 1000;
		String sign = token == null ? "" : "&timestamp=" + ts + "&keysign=" + StringUtils.stringMD5(token + ts + ReplacementServer.SALT);
		URL url = new URL("http://127.0.0.1:" + Backend.server().port() + "/index_new.php?g=app1&m=" + m + "&a=" + a);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		if (token != null) c.setRequestProperty("Cookie", "PHPSESSID=" + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write((body + sign).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		if (r.getInt("status") != 0) throw new AssertionError(a + ": " + r.optString("message"));
		return r.getJSONObject("data");
	}
}
