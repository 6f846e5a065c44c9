// Replacement for the app's backend, which cannot be had here: a small working server on the JDK's
// own HTTP server (com.sun.net.httpserver), state in memory, every answer computed from the requests
// it has had and from the plain data files in stubs/server/data. Not part of the app. It listens on
// 127.0.0.1 at a free port; the app reaches it as its HTTP proxy (AppProxy: AQuery's shared client and
// the JVM's http.proxyHost/http.proxyPort), so requests arrive with absolute URIs and the host names
// the app's code uses stay as they are. It serves index_new.php (JSON API and the Share pages), the
// pictures it stores (uploads) and plain placeholder pictures for the paths its data names.
// SMS verification codes go to its log (System.out) and to lastCode(phone).
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static server.Store.o;

public final class ReplacementServer {

	/** The keysign salt; the same value as the app's ApiClient.MD. */
	public static final String SALT = "YOUR_KEYSIGN_SALT";

	private final Store store;
	private final Api api;
	private final HttpServer http;
	private final ExecutorService pool;

	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		String cookie, token;
		Store.User me;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			return Store.num(s(k), def);
		}
	}

	private ReplacementServer(Path data, int port) throws IOException {
		store = new Store(data);
		api = new Api(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free port with the data files of stubs/server/data (or -Dserver.data=DIR). */
	public static ReplacementServer start() {
		return start(0);
	}

	public static ReplacementServer start(int port) {
		try {
			return new ReplacementServer(Path.of(System.getProperty("server.data", "stubs/server/data")), port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last verification code sent to this phone, as the SMS would have carried it; null if none. */
	public synchronized String lastCode(String phone) {
		return store.lastCodes.get(phone);
	}

	/** The id of the newest order of the user with this phone, as the payment provider's confirmation names it; null if none. */
	public synchronized String lastOrder(String phone) {
		String oid = null;
		for (Store.Order o : store.orders)
			if (o.uid.equals(store.byPhone(phone).uid)) oid = o.oid;
		return oid;
	}

	/** Stands for the payment provider's confirmation of an order (tests only): credits its gems once. */
	public synchronized boolean markOrderPaid(String oid) {
		for (Store.Order o : store.orders)
			if (o.oid.equals(oid) && !o.paid) {
				o.paid = true;
				store.user(o.uid).gem += o.c;
				log("order " + oid + " paid: " + o.c + " gems to " + o.uid);
				return true;
			}
		return false;
	}

	/** Moves the server's clock (daily rules: free match, free keys, card batches, share reward, code expiry). */
	public synchronized void advanceClock(long seconds) {
		store.clockOffset += seconds;
	}

	/** Puts the server's clock back to the real time. */
	public synchronized void resetClock() {
		store.clockOffset = 0;
	}

	static void log(String line) {
		System.out.println("[replacement-server] " + line);
	}

	public static void main(String[] args) throws Exception {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		log("listening on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String raw = ex.getRequestURI().toString();
			if (raw.startsWith("http://") || raw.startsWith("https://")) {
				raw = raw.substring(raw.indexOf("://") + 3);
				raw = raw.indexOf('/') < 0 ? "" : raw.substring(raw.indexOf('/'));
			}
			int q = raw.indexOf('?');
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceFirst("^/+", "");
			Req r = new Req();
			form(q < 0 ? "" : raw.substring(q + 1), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) multipart(body, type, r);
			else form(new String(body, StandardCharsets.UTF_8), r.p);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null)
				for (String c : cookie.split(";"))
					if (c.trim().startsWith("PHPSESSID=")) r.cookie = c.trim().substring(10);
			if (path.endsWith("index_new.php")) {
				if ("Share".equals(r.p.get("m"))) {
					String html;
					synchronized (this) {
						html = SharePages.page(store, r);
					}
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", api(r).toString().getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			byte[] pic;
			synchronized (this) {
				pic = picture(path);
			}
			if (pic == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, pic[0] == (byte) 0x89 ? "image/png" : "image/jpeg", pic);
		} catch (RuntimeException e) {
			log("error: " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonObject api(Req r) {
		String m = r.s("m"), a = r.s("a"), name = m + "/" + a;
		try {
			if (!Api.UNSIGNED.contains(name)) authenticate(r, !name.equals("Member/get_deal"));
			return o("status", 0, "message", "", "data", api.call(m, a, r));
		} catch (Store.Fail f) {
			return o("status", f.status, "message", f.getMessage(), "class", f.cls, "target", f.target, "data", o());
		}
	}

	/**
	 * keysign = md5(token + timestamp + SALT) in hex (either case), token = the Cookie's PHPSESSID, or, for a request
	 * without that cookie, any live session whose token gives that keysign. A wrong keysign or a token with no live
	 * session is status 2 (log in again); get_deal, reached before login, needs the keysign but no session.
	 */
	void authenticate(Req r, boolean needSession) {
		String ts = r.p.get("timestamp"), ks = r.p.get("keysign"), token = r.cookie;
		if (ts == null || ks == null) throw new Store.Fail(2, "签名错误，请重新登录");
		if (token == null)
			for (String t : store.sessions.keySet())
				if (Store.md5(t + ts + SALT).equalsIgnoreCase(ks)) token = t;
		if (token == null || !Store.md5(token + ts + SALT).equalsIgnoreCase(ks)) throw new Store.Fail(2, "签名错误，请重新登录");
		String uid = store.sessions.get(token);
		if (uid == null && needSession) throw new Store.Fail(2, "登录已失效，请重新登录");
		r.token = token;
		r.me = uid == null ? null : store.users.get(uid);
	}

	private static void form(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
					e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data as AQuery writes it (boundary=*****, charset before boundary): text fields and files. */
	private static void multipart(byte[] body, String type, Req r) {
		String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 2 > body.length || body[start] == '-' && body[start + 1] == '-') break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), head + 4);
			if (head < 0 || end < 0) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			byte[] value = java.util.Arrays.copyOfRange(body, head + 4, end);
			if (file != null) r.files.put(name, value);
			else r.p.put(name, new String(value, StandardCharsets.UTF_8));
			at = end + 2;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (a[i + j] != x[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- pictures ----

	/** An upload it stores, or a placeholder for a picture its data names; a thumbnail name (_thumb) gives the same. */
	private byte[] picture(String path) {
		String p = path.replace("_thumb.", ".").replace("/thumb_", "/");
		if (store.files.containsKey(path)) return store.files.get(path);
		if (store.files.containsKey(p)) return store.files.get(p);
		return store.dataPics.contains(p) ? png(p.hashCode()) : null;
	}

	/** A 64x64 PNG of one solid colour, taken from the path so that pictures tell apart. */
	static byte[] png(int seed) {
		int[] palette = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};
		int c = palette[Math.floorMod(seed, palette.length)], n = 64;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < n; y++) {
					z.write(0);
					for (int x = 0; x < n; x++) z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c});
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
