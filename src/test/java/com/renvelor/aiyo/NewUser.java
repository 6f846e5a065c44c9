package com.renvelor.aiyo;

import com.renvelor.aiyo.utils.StringUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import server.ReplacementServer;

/** A user registered on the backend replacement through its HTTP API (password 123456), and calls made as that user. */
public final class NewUser {

	public final String uid, token;

	/** Registers phone with a complete profile: the nick given, sex "0" (woman) or "1" (man). */
	public NewUser(String phone, String nick, String sex) throws Exception {
		post(null, "Member", "get_verif", "type", "telphone", "value", phone, "from", "register");
		JSONObject d = post(null, "Member", "register", "username", phone, "password", StringUtils.stringMD5("123456"),
				"verif", Backend.server().lastCode(phone)).getJSONObject("data");
		uid = d.getJSONObject("selfinfo").getString("uid");
		token = d.getJSONObject("config").getString("token");
		post(token, "Space", "edit_info", "nick", nick, "sex", sex, "birthday", "1995-05-05");
	}

	public JSONObject call(String m, String a, String... kv) throws Exception {
		return post(token, m, a, kv);
	}

	/** A request to the replacement signed as ApiClient signs it; fails unless the answer's status is 0. */
	public static JSONObject post(String token, String m, String a, String... kv) throws Exception {
		long ts = System.currentTimeMillis() / 1000;
		StringBuilder b = new StringBuilder("timestamp=" + ts + "&keysign=" + StringUtils.stringMD5(token + ts + ReplacementServer.SALT));
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.server().port()
				+ "/index_new.php?g=app1&m=" + m + "&a=" + a).openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "PHPSESSID=" + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		if (o.getInt("status") != 0) throw new IllegalStateException(m + "/" + a + ": " + o);
		return o;
	}
}
