// Part of the replacement backend (see ReplacementServer): the in-memory state (users, sessions,
// codes, likes, messages, talks, activities, tests, topics, orders), the data files it loads from
// stubs/server/data, and the rules shared by the endpoints (spending keys and gems, matching, JSON
// shapes of users). Not app code; it stands in for the service the app's ApiClient calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

	static final String HN = "0";
	static final String[] INFO_KEYS = {"nick", "sex", "birthday", "avatar", "old_avatar", "province", "city", "stature",
			"czodiac", "starsign", "education", "profession", "income_t", "income_d", "marriage", "children", "house", "car",
			"introduction", "tags", "ctag", "verify", "lastlogin", "regtime", "school", "y_value", "gid"};
	static final String[] REQ_KEYS = {"age_t", "age_d", "stature_t", "stature_d", "education", "house", "income_t",
			"income_d", "province", "city", "other", "rtags"};

	/** A refusal: the envelope's status (2 = log in again) and message, and where the client should go (class, target). */
	static final class Fail extends RuntimeException {
		final int status;
		final String cls, target;

		Fail(int status, String message) {
			this(status, message, "", "");
		}

		Fail(int status, String message, String cls, String target) {
			super(message);
			this.status = status;
			this.cls = cls;
			this.target = target;
		}
	}

	static Fail fail(String message) {
		return new Fail(1, message);
	}

	static final class User {
		String uid, phone, pwd;
		final Map<String, String> info = new LinkedHashMap<>(), req = new LinkedHashMap<>();
		final List<String[]> albums = new ArrayList<>();
		int keys, gem, sharesToday, matchesToday;
		String keyPeriod = "", shareDay = "", matchDay = "", feedPeriod = "", feedCity = "";
		final Set<String> likes = new LinkedHashSet<>(), blocks = new HashSet<>(), opened = new HashSet<>(), unlocked = new HashSet<>();
		final List<JsonObject> inbox = new ArrayList<>(), matches = new ArrayList<>(), hnThread = new ArrayList<>();
		final List<String[]> cards = new ArrayList<>();
		final Map<String, String> answers = new LinkedHashMap<>();

		String f(String k) {
			String v = info.get(k);
			return v == null ? "" : v;
		}
	}

	static final class Talk {
		JsonObject info;
		String invite, livecode, aid;
		final Map<String, Integer> members = new LinkedHashMap<>();
		final List<JsonObject> messages = new ArrayList<>();
		final Set<String> checkins = new LinkedHashSet<>();
	}

	static final class Activity {
		JsonObject d;
		long start, end;
		final Map<String, Integer> signups = new LinkedHashMap<>();
		final Map<String, JsonObject> forms = new HashMap<>();
		final List<JsonObject> comments = new ArrayList<>();
		Talk talk;
	}

	static final class Comment {
		String id, tid, uid, content, fid;
		long time;
		final Set<String> points = new HashSet<>();
	}

	static final class Order {
		String oid, uid;
		int c, m;
		long time;
		boolean paid;
	}

	final JsonObject cfg, tags, places;
	final JsonArray interviews, tests, topics;
	final Map<String, JsonObject> tagById = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, String> lastCodes = new HashMap<>();
	final Map<String, Activity> activities = new LinkedHashMap<>();
	final Map<String, Talk> talks = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<String[]> reports = new ArrayList<>();
	final Map<String, String> tsidToUid = new HashMap<>(), uidToTsid = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Set<String> dataPics = new HashSet<>();
	final ZoneId zone = ZoneId.systemDefault();
	long clockOffset;
	int seq = 1000;

	Store(Path dir) throws IOException {
		Map<String, JsonObject> d = new HashMap<>();
		dataPics.add("App1/user/0/0_hn.jpg");
		for (String n : List.of("config", "tags", "places", "users", "activities", "interviews", "tests", "topics")) {
			d.put(n, load(dir, n + ".json"));
			collectPics(d.get(n));
		}
		cfg = d.get("config");
		tags = d.get("tags");
		places = d.get("places");
		interviews = d.get("interviews").getAsJsonArray("items");
		tests = d.get("tests").getAsJsonArray("items");
		topics = d.get("topics").getAsJsonArray("items");
		JsonObject acts = d.get("activities");
		JsonArray seeds = d.get("users").getAsJsonArray("items");
		JsonArray groups = tags.getAsJsonArray("groups");
		for (int g = 0; g < groups.size(); g++)
			for (JsonElement e : groups.get(g).getAsJsonArray()) {
				JsonObject t = e.getAsJsonObject();
				t.addProperty("type", String.valueOf(g + 1));
				tagById.put(t.get("id").getAsString(), t);
			}
		long now = now();
		for (JsonElement e : seeds) {
			JsonObject s = e.getAsJsonObject();
			User u = newUser(str(s, "phone"), md5(str(s, "password")));
			for (String k : INFO_KEYS)
				if (s.has(k)) u.info.put(k, str(s, k));
			for (String k : REQ_KEYS)
				if (s.getAsJsonObject("request").has(k)) u.req.put(k, str(s.getAsJsonObject("request"), k));
			for (JsonElement p : s.getAsJsonArray("albums"))
				u.albums.add(new String[]{next(), p.getAsString()});
			for (Map.Entry<String, JsonElement> a : s.getAsJsonObject("answers").entrySet())
				u.answers.put(a.getKey(), a.getValue().getAsString());
			birthday(u);
		}
		LocalDate today = LocalDate.now(zone);
		for (JsonElement e : acts.getAsJsonArray("items")) {
			Activity a = new Activity();
			a.d = e.getAsJsonObject();
			a.start = today.plusDays(a.d.get("start_days").getAsInt()).atTime(a.d.get("start_hour").getAsInt(), 0)
					.atZone(zone).toEpochSecond();
			a.end = a.start + a.d.get("hours").getAsLong() * 3600;
			activities.put(str(a.d, "id"), a);
			if (a.d.has("comments"))
				for (JsonElement c : a.d.getAsJsonArray("comments")) {
					JsonObject cj = c.getAsJsonObject();
					a.comments.add(o("id", next(), "uid", byPhone(str(cj, "by")).uid, "content", str(cj, "content"),
							"time", String.valueOf(now - cj.get("minutes_ago").getAsLong() * 60)));
				}
			if (a.d.has("talk")) {
				Talk t = new Talk();
				JsonObject td = a.d.getAsJsonObject("talk");
				t.info = o("id", str(td, "id"), "talk_name", str(td, "talk_name"), "pic", str(td, "pic"),
						"hello_message", str(td, "hello_message"), "live", td.get("live").getAsInt(), "status", str(td, "status"));
				t.invite = str(td, "invite");
				t.livecode = str(td, "livecode");
				t.aid = str(a.d, "id");
				a.talk = t;
				talks.put(str(td, "id"), t);
			}
		}
		for (JsonElement e : topics) {
			JsonObject t = e.getAsJsonObject();
			t.addProperty("time", String.valueOf(now - t.get("days_ago").getAsLong() * 86400));
			for (JsonElement c : t.getAsJsonArray("comments")) {
				JsonObject cj = c.getAsJsonObject();
				Comment cm = new Comment();
				cm.id = next();
				cm.tid = str(t, "id");
				cm.uid = byPhone(str(cj, "by")).uid;
				cm.content = str(cj, "content");
				cm.fid = "0";
				cm.time = now - cj.get("minutes_ago").getAsLong() * 60;
				comments.add(cm);
			}
		}
		for (JsonElement e : interviews) {
			JsonObject i = e.getAsJsonObject();
			i.addProperty("time", String.valueOf(now - i.get("days_ago").getAsLong() * 86400));
			i.addProperty("uid", byPhone(str(i, "guest")).uid);
		}
	}

	private static JsonObject load(Path dir, String name) throws IOException {
		Path p = dir.resolve(name);
		if (Files.exists(p))
			return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
		try (InputStream in = Store.class.getResourceAsStream("data/" + name)) {
			if (in == null)
				throw new IOException("data file missing: " + p.toAbsolutePath());
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static final Pattern PIC = Pattern.compile("^(?:https?://[^/]+/+)?(App1/[^?#]+\\.(?:png|jpg))$");

	private void collectPics(JsonElement e) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) collectPics(en.getValue());
		else if (e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray()) collectPics(x);
		else if (e.isJsonPrimitive()) {
			Matcher m = PIC.matcher(e.getAsString());
			if (m.matches()) dataPics.add(m.group(1));
		}
	}

	// ---- clock ----

	long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	String today() {
		return LocalDate.ofInstant(Instant.ofEpochSecond(now()), zone).toString();
	}

	int refreshHour() {
		return cfg.get("refresh_hour").getAsInt();
	}

	/** The day's batch period: it turns at refresh_hour, so the daily cards and free keys renew then. */
	String period() {
		return LocalDateTime.ofInstant(Instant.ofEpochSecond(now()), zone).minusHours(refreshHour()).toLocalDate().toString();
	}

	int toNextPeriod() {
		LocalDateTime n = LocalDateTime.ofInstant(Instant.ofEpochSecond(now()), zone);
		LocalDateTime next = n.toLocalDate().atTime(refreshHour(), 0);
		if (!next.isAfter(n)) next = next.plusDays(1);
		return (int) (next.atZone(zone).toEpochSecond() - now());
	}

	String next() {
		return String.valueOf(++seq);
	}

	// ---- users ----

	User newUser(String phone, String pwd) {
		User u = new User();
		u.uid = String.valueOf(10001 + users.size());
		u.phone = phone;
		u.pwd = pwd;
		for (String k : INFO_KEYS) u.info.put(k, "");
		for (String k : REQ_KEYS) u.req.put(k, "");
		u.info.put("gid", "1");
		u.info.put("regtime", String.valueOf(now()));
		users.put(u.uid, u);
		refresh(u);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone)) return u;
		return null;
	}

	User user(String uid) {
		User u = uid == null ? null : users.get(uid);
		if (u == null) throw fail("用户不存在");
		return u;
	}

	String login(User u) {
		String token = md5(u.uid + System.nanoTime() + Math.random());
		sessions.put(token, u.uid);
		u.info.put("lastlogin", String.valueOf(now()));
		return token;
	}

	/** Free keys renew to daily_keys at each period. */
	void refresh(User u) {
		if (!period().equals(u.keyPeriod)) {
			u.keyPeriod = period();
			u.keys = cfg.get("daily_keys").getAsInt();
		}
	}

	void birthday(User u) {
		try {
			LocalDate b = LocalDate.parse(u.f("birthday"));
			int md = b.getMonthValue() * 100 + b.getDayOfMonth();
			int[] starts = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
			String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
			int i = 0;
			while (i < 12 && md >= starts[i]) i++;
			u.info.put("starsign", signs[i]);
			u.info.put("czodiac", String.valueOf("猴鸡狗猪鼠牛虎兔龙蛇马羊".charAt(b.getYear() % 12)));
		} catch (RuntimeException e) {
			// no or unparsable birthday: the derived fields stay as they are
		}
	}

	int age(User u) {
		try {
			return Period.between(LocalDate.parse(u.f("birthday")), LocalDate.parse(today())).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	boolean complete(User u) {
		return !u.f("nick").isEmpty();
	}

	boolean sameSex(User a, User b) {
		return !a.f("sex").isEmpty() && a.f("sex").equals(b.f("sex"));
	}

	boolean blocked(User a, User b) {
		return a.blocks.contains(b.uid) || b.blocks.contains(a.uid);
	}

	String tagField(String ids, String field) {
		List<String> out = new ArrayList<>();
		for (String id : ids.split(","))
			if (tagById.containsKey(id.trim())) out.add(tagById.get(id.trim()).get(field).getAsString());
		return String.join(",", out);
	}

	int signups(User u) {
		int n = 0;
		for (Activity a : activities.values())
			if (a.signups.containsKey(u.uid)) n++;
		return n;
	}

	String relation(User viewer, User u) {
		if (viewer == null || viewer == u) return "";
		return viewer.blocks.contains(u.uid) ? "Shielding" : viewer.likes.contains(u.uid) ? "likey" : "";
	}

	JsonObject selfinfo(User u, User viewer) {
		JsonObject j = new JsonObject();
		j.addProperty("uid", u.uid);
		boolean self = viewer == u;
		j.addProperty("username", self ? u.phone : "");
		j.addProperty("telphone", self ? u.phone : "");
		for (Map.Entry<String, String> e : u.info.entrySet()) j.addProperty(e.getKey(), e.getValue());
		j.addProperty("age", age(u));
		j.addProperty("tags_c", tagField(u.f("tags"), "tag"));
		j.addProperty("tags_c_c", tagField(u.f("tags"), "color"));
		j.addProperty("like_num", String.valueOf(u.likes.size()));
		j.addProperty("activitys", String.valueOf(signups(u)));
		j.addProperty("tests", String.valueOf(u.answers.size()));
		j.addProperty("relation", relation(viewer, u));
		return j;
	}

	JsonObject request(User u) {
		JsonObject j = new JsonObject();
		for (Map.Entry<String, String> e : u.req.entrySet()) j.addProperty(e.getKey(), e.getValue());
		String r = u.req.get("rtags");
		j.addProperty("rtags_c", tagField(r, "tag"));
		j.addProperty("rtags_c_c", tagField(r, "color"));
		return j;
	}

	JsonArray albums(User u) {
		JsonArray a = new JsonArray();
		for (String[] p : u.albums) a.add(o("id", p[0], "pic", p[1]));
		return a;
	}

	JsonObject loginData(User u, String token) {
		return o("config", o("token", token), "selfinfo", selfinfo(u, u), "request", request(u), "albums", albums(u));
	}

	List<String> pics(User u) {
		List<String> l = new ArrayList<>();
		for (String[] p : u.albums) l.add(p[1]);
		return l;
	}

	/** The fields of a user shown in lists (members, match history, like lists). */
	JsonObject brief(User u) {
		return o("uid", u.uid, "nick", u.f("nick"), "avatar", u.f("avatar"), "age", age(u), "starsign", u.f("starsign"),
				"province", u.f("province"), "city", u.f("city"));
	}

	String nick(String uid) {
		return HN.equals(uid) ? cfg.getAsJsonObject("matchmaker").get("nick").getAsString() : user(uid).f("nick");
	}

	String avatar(String uid) {
		return HN.equals(uid) ? cfg.getAsJsonObject("matchmaker").get("avatar").getAsString() : user(uid).f("avatar");
	}

	// ---- matching ----

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** How well candidate c meets me's partner requirements, 1..99. */
	int score(User me, User c) {
		Map<String, String> r = me.req;
		int s = 40, age = age(c);
		if (age >= num(r.get("age_t"), 0) && age <= num(r.get("age_d"), 200)) s += 15;
		int st = num(c.f("stature"), 0);
		if (st >= num(r.get("stature_t"), 0) && st <= num(r.get("stature_d"), 300)) s += 10;
		String city = r.get("city").isEmpty() ? me.f("city") : r.get("city");
		if (!city.isEmpty() && city.equals(c.f("city"))) s += 10;
		if (num(r.get("income_t"), 0) <= num(c.f("income_t"), 0)) s += 5;
		if (num(r.get("house"), 0) == 0 || !"0".equals(c.f("house"))) s += 5;
		Set<String> ct = Set.of(c.f("tags").split(","));
		for (String t : r.get("rtags").split(","))
			if (!t.isEmpty() && ct.contains(t)) s += 4;
		for (String t : me.f("tags").split(","))
			if (!t.isEmpty() && ct.contains(t)) s += 3;
		return Math.max(1, Math.min(99, s));
	}

	/** Others me may be shown: complete, of the other sex, not blocked either way; in city (a located name such as 成都市 holds 成都) when any lives there. */
	List<User> candidates(User me, String city, String salt) {
		List<User> l = new ArrayList<>();
		for (User u : users.values())
			if (u != me && complete(u) && !sameSex(me, u) && !blocked(me, u)) l.add(u);
		if (city != null && !city.isEmpty() && l.stream().anyMatch(u -> !u.f("city").isEmpty() && city.contains(u.f("city"))))
			l.removeIf(u -> u.f("city").isEmpty() || !city.contains(u.f("city")));
		l.sort(Comparator.comparingInt((User u) -> -score(me, u)).thenComparingInt(u -> (u.uid + salt).hashCode()));
		return l;
	}

	/** Spends one unlock: a free key first, then a gem; with neither nothing opens. */
	void spend(User u, int n) {
		refresh(u);
		for (int i = 0; i < n; i++) {
			if (u.keys > 0) u.keys--;
			else if (u.gem > 0) u.gem--;
			else throw fail("宝石不足，请先购买宝石");
		}
	}

	JsonObject balance(User u) {
		refresh(u);
		int t = toNextPeriod();
		return o("key_time", 86400, "keys", u.keys, "gem", u.gem, "to_next_key", t, "to_next_time", t);
	}

	/** Unlocks another user's profile for me (group members, commenters); paid once per person. */
	JsonObject unlock(User me, String uid) {
		User u = user(uid);
		if (u != me && !me.opened.contains(uid)) {
			spend(me, 1);
			me.opened.add(uid);
		}
		JsonObject b = balance(me);
		b.addProperty("to_uid", uid);
		return b;
	}

	String tsid(String uid) {
		return uidToTsid.computeIfAbsent(uid, k -> {
			String t = "m" + next();
			tsidToUid.put(t, k);
			return t;
		});
	}

	boolean canSee(User me, String uid) {
		return me.uid.equals(uid) || me.opened.contains(uid);
	}

	/** A private message waiting for its recipient; delivered once by Space&a=get_message. */
	void queue(String from, User to, String content, String target) {
		to.inbox.add(o("from", from, "id", next(), "content", content, "time", String.valueOf(now()), "target", target));
	}

	String fill(String template, User u) {
		return template.replace("{nick}", u.f("nick")).replace("{age}", String.valueOf(age(u)))
				.replace("{starsign}", u.f("starsign")).replace("{city}", u.f("city"))
				.replace("{profession}", u.f("profession")).replace("{stature}", u.f("stature"));
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(v.toString());
	}

	static JsonArray page(List<? extends JsonElement> all, int p, int size) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, (p - 1) * size); i < Math.min(all.size(), p * size); i++) a.add(all.get(i));
		return a;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
