package com.renvelor.aiyo.ui.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.api.ApiClient;
import com.renvelor.aiyo.utils.StringUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

/** The square tests' users (phones 1390009xxxx), registered once per run through the replacement's HTTP API, and its calls. */
final class SquareUsers {

	private SquareUsers() {
	}

	/**
	 * Registers the phone (password 123456) with a complete profile unless it is there, logs in through
	 * LoginActivity and returns a token of the same user for checks on the replacement.
	 */
	static String logIn(String phone) throws Exception {
		String md5 = StringUtils.stringMD5("123456");
		if (call(null, "Member", "get_verif", "value", phone, "from", "register").optInt("status") == 0) {
			String token = call(null, "Member", "register", "username", phone, "password", md5, "verif",
					Backend.server().lastCode(phone)).getJSONObject("data").getJSONObject("config").getString("token");
			call(token, "Space", "edit_info", "nick", "u" + phone.substring(7), "sex", "1", "birthday", "1992-05-01", "city", "武汉");
		}
		Backend.logIn(phone, "123456");
		return call(null, "Member", "login", "appunr", phone, "apppsw", md5).getJSONObject("data").getJSONObject("config").getString("token");
	}

	/** A signed request to index_new.php, as ApiClient makes it. */
	static JSONObject call(String token, String m, String a, String... kv) throws Exception {
		long ts = System.currentTimeMillis() / 1000;
		StringBuilder q = new StringBuilder("http://api.dating.example//index_new.php?g=app1&m=" + m + "&a=" + a
				+ "&timestamp=" + ts + "&keysign=" + StringUtils.stringMD5(token + ts + ApiClient.MD));
		for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return new JSONObject(get(q.toString(), token));
	}

	/** What a web view or client gets from this address through the replacement. */
	static String get(String url, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url)
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Backend.server().port())));
		if (token != null) c.setRequestProperty("Cookie", "PHPSESSID=" + token);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The text of the latest toast (UIHelper's toasts carry it in their view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** {keys, gems} on the replacement. */
	static int[] balance(String token) throws Exception {
		JSONObject a = call(token, "Space", "account").getJSONObject("data").getJSONObject("account");
		return new int[]{a.getInt("keys"), a.getInt("gem")};
	}

	static JSONObject activity(String token, String aid) throws Exception {
		return call(token, "Square", "get_activity", "aid", aid).getJSONObject("data");
	}
}
