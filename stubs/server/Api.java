// Part of the replacement backend (see ReplacementServer): the Member, Space, Index, Interact and
// Pay endpoints of index_new.php, each answer computed from the Store's state and data files.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static server.Store.fail;
import static server.Store.o;
import static server.Store.str;

final class Api {

	static final Set<String> UNSIGNED = Set.of("Member/login", "Member/get_verif", "Member/register", "Member/edit_pwd");
	static final Set<String> EDITABLE = Set.of("province", "city", "nick", "sex", "birthday", "tags", "gid", "stature",
			"education", "profession", "income_t", "income_d", "marriage", "children", "house", "car", "introduction");

	private final Store s;
	private final SquareApi square;
	private final SecureRandom random = new SecureRandom();

	Api(Store s) {
		this.s = s;
		this.square = new SquareApi(s);
	}

	JsonObject call(String m, String a, ReplacementServer.Req r) {
		Store.User me = r.me;
		if (me != null) s.refresh(me);
		switch (m + "/" + a) {
			case "Member/get_verif": return verif(r);
			case "Member/register": return register(r);
			case "Member/edit_pwd": return editPwd(r);
			case "Member/login": return login(r);
			case "Member/login_out":
				s.sessions.remove(r.token);
				return o();
			case "Member/get_deal": return o("deal", str(s.cfg, "deal"));
			case "Space/": {
				Store.User u = s.user(r.s("suid"));
				return o("selfinfo", s.selfinfo(u, me), "request", s.request(u), "albums", s.albums(u));
			}
			case "Space/get_tags_v2": return o("variables", s.tags.get("groups"));
			case "Space/edit_tags": return editTags(r);
			case "Space/change_avatar": return changeAvatar(r);
			case "Space/get_message": return messages(me);
			case "Space/get_places": return o("place", s.places.get("place"));
			case "Space/edit_info": return editInfo(r);
			case "Space/album_up": return albumUp(r);
			case "Space/del_album":
				if (!me.albums.removeIf(p -> p[0].equals(r.s("aid")))) throw fail("照片不存在");
				return o();
			case "Space/edit_rinfo":
				for (String k : Store.REQ_KEYS)
					if (r.p.containsKey(k) && !k.equals("rtags")) me.req.put(k, r.s(k));
				return s.loginData(me, r.token);
			case "Space/create_order": return createOrder(r);
			case "Space/account": return o("account", o("gem", me.gem, "keys", me.keys), "txt", str(s.cfg, "account_txt"));
			case "Space/share_gem": return shareGem(me);
			case "Space/order_list": {
				List<JsonObject> l = new ArrayList<>();
				for (Store.Order od : s.orders)
					if (od.paid && od.uid.equals(me.uid))
						l.add(0, o("txt", "购买" + od.c + "颗宝石 " + od.m + "元", "time", String.valueOf(od.time)));
				return o("data", l);
			}
			case "Space/love_list": {
				List<JsonObject> l = new ArrayList<>();
				for (Store.User u : s.users.values())
					if ("1".equals(r.s("tdr")) ? u.likes.contains(me.uid) : me.likes.contains(u.uid))
						if (!me.blocks.contains(u.uid)) l.add(o("avatar", u.f("avatar"), "nick", u.f("nick"), "uid", u.uid));
				return o("variables", l);
			}
			case "Index/index_onepsix": return home(r);
			case "Index/open_key": return openKey(r);
			case "Index/get_ad_table_ceil_new_v4": return o("cell_ads", cellAds(me));
			case "Index/get_fad_v2": return o("index_ad", square.visible(s.cfg.getAsJsonArray("launch_ads")));
			case "Index/themostone": return matchToday(me);
			case "Index/themostone_check": return matchAgain(me, "YES".equals(r.s("ifp")));
			case "Index/about_us": return o("about_us", o("value", str(s.cfg, "about_us")));
			case "Index/get_ad":
			case "Index/about_hn_v2":
				return o();
			case "Interact/likey": return like(r);
			case "Interact/unlikey":
				me.likes.remove(r.s("frid"));
				return o();
			case "Interact/send_message": return send(r);
			case "Interact/send_message_hn": return sendHn(r);
			case "Interact/t_inform":
				if (s.user(r.s("s_uid")) == me) throw fail("不能举报自己");
				s.reports.add(new String[]{me.uid, r.s("s_uid"), String.valueOf(s.now())});
				return o();
			case "Interact/Shielding":
				if (s.user(r.s("frid")) == me) throw fail("不能屏蔽自己");
				me.blocks.add(r.s("frid"));
				me.likes.remove(r.s("frid"));
				return o();
			case "Interact/unShielding":
				me.blocks.remove(r.s("frid"));
				return o();
			case "Interact/guide_message": return o("data", s.cfg.get("guide_messages"));
			case "Interact/themostone_records": {
				List<JsonObject> l = new ArrayList<>(me.matches);
				java.util.Collections.reverse(l);
				return o("variables", l);
			}
			case "Pay/order_combo": return o("data", s.cfg.get("combos"));
			default: return square.call(m, a, r);
		}
	}

	// ---- Member ----

	private JsonObject verif(ReplacementServer.Req r) {
		String phone = r.s("value"), from = r.s("from");
		if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
		if (!from.equals("register") && !from.equals("edit_pwd")) throw fail("参数错误");
		Store.User u = s.byPhone(phone);
		if (from.equals("register") && u != null) throw fail("该手机号已注册");
		if (from.equals("edit_pwd") && u == null) throw fail("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(from + ":" + phone, new String[]{code, String.valueOf(s.now() + s.cfg.get("code_ttl").getAsLong())});
		s.lastCodes.put(phone, code);
		ReplacementServer.log("SMS to " + phone + " (" + from + "): verification code " + code);
		return o("veriftime", "60");
	}

	private void checkCode(String key, String code) {
		String[] c = s.codes.get(key);
		if (c == null || !c[0].equals(code)) throw fail("验证码错误");
		if (s.now() > Long.parseLong(c[1])) throw fail("验证码已过期，请重新获取");
		s.codes.remove(key);
	}

	private JsonObject register(ReplacementServer.Req r) {
		String phone = r.s("username");
		if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
		if (s.byPhone(phone) != null) throw fail("该手机号已注册");
		if (r.s("password").isEmpty()) throw fail("请输入密码");
		checkCode("register:" + phone, r.s("verif"));
		Store.User u = s.newUser(phone, r.s("password").toLowerCase());
		for (JsonElement e : s.cfg.getAsJsonArray("welcome")) hn(u, e.getAsJsonObject());
		return s.loginData(u, s.login(u));
	}

	private JsonObject editPwd(ReplacementServer.Req r) {
		if (r.s("password").isEmpty()) throw fail("请输入密码");
		for (Map.Entry<String, String[]> e : s.codes.entrySet())
			if (e.getKey().startsWith("edit_pwd:") && e.getValue()[0].equals(r.s("verif"))) {
				String phone = e.getKey().substring(9);
				checkCode(e.getKey(), r.s("verif"));
				s.byPhone(phone).pwd = r.s("password").toLowerCase();
				return o();
			}
		throw fail("验证码错误");
	}

	private JsonObject login(ReplacementServer.Req r) {
		Store.User u = s.byPhone(r.s("appunr"));
		if (u == null || !u.pwd.equalsIgnoreCase(r.s("apppsw"))) throw fail("用户名或密码错误");
		return s.loginData(u, s.login(u));
	}

	// ---- Space ----

	private JsonObject editTags(ReplacementServer.Req r) {
		Store.User me = r.me;
		String tag = clean(r.s("tag"), "1", "2"), rtag = clean(r.s("rtag"), "3");
		me.info.put("tags", tag);
		me.req.put("rtags", rtag);
		return s.loginData(me, r.token);
	}

	private String clean(String ids, String... types) {
		List<String> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) continue;
			JsonObject t = s.tagById.get(id.trim());
			if (t == null || !List.of(types).contains(str(t, "type"))) throw fail("标签不存在");
			out.add(id.trim());
		}
		return String.join(",", out);
	}

	private JsonObject editInfo(ReplacementServer.Req r) {
		Store.User me = r.me;
		if (r.p.containsKey("nick") && r.s("nick").trim().isEmpty()) throw fail("昵称不能为空");
		if (r.p.containsKey("tags")) clean(r.s("tags"), "1", "2");
		for (String k : EDITABLE)
			if (r.p.containsKey(k)) me.info.put(k, r.s(k));
		s.birthday(me);
		return s.loginData(me, r.token);
	}

	private String store(Store.User me, byte[] bytes) {
		String path = "App1/user/" + me.uid + "/" + s.next() + ".jpg";
		s.files.put(path, bytes);
		return path;
	}

	private JsonObject changeAvatar(ReplacementServer.Req r) {
		byte[] f = r.files.get("avatar");
		if (f == null || f.length == 0) throw fail("请选择头像图片");
		String path = store(r.me, f);
		r.me.info.put("old_avatar", r.me.f("avatar"));
		r.me.info.put("avatar", path);
		return o("new_avatar", path);
	}

	private JsonObject albumUp(ReplacementServer.Req r) {
		Map<String, byte[]> pics = new TreeMap<>();
		for (Map.Entry<String, byte[]> e : r.files.entrySet())
			if (e.getKey().startsWith("albumpic") && e.getValue().length > 0) pics.put(e.getKey(), e.getValue());
		if (pics.isEmpty()) throw fail("请选择照片");
		int max = s.cfg.get("album_max").getAsInt();
		if (r.me.albums.size() + pics.size() > max) throw fail("相册最多" + max + "张照片");
		JsonArray added = new JsonArray();
		for (byte[] b : pics.values()) {
			String[] al = {s.next(), store(r.me, b)};
			r.me.albums.add(al);
			added.add(o("id", al[0], "pic", al[1]));
		}
		return o("new_avatar", added);
	}

	private JsonObject messages(Store.User me) {
		Map<String, JsonObject> by = new LinkedHashMap<>();
		for (JsonObject m : me.inbox) {
			String from = str(m, "from");
			by.computeIfAbsent(from, f -> o("uid", f, "nick", s.nick(f), "avatar", s.avatar(f), "mes", new JsonArray()))
					.getAsJsonArray("mes").add(o("id", m.get("id"), "content", m.get("content"), "time", m.get("time"), "target", m.get("target")));
		}
		me.inbox.clear();
		return o("variables", by.values());
	}

	private JsonObject createOrder(ReplacementServer.Req r) {
		for (JsonElement e : s.cfg.getAsJsonArray("combos")) {
			JsonObject c = e.getAsJsonObject();
			if (String.valueOf(c.get("m").getAsInt()).equals(r.s("amount"))) {
				Store.Order od = new Store.Order();
				od.oid = "AY" + s.now() + s.next();
				od.uid = r.me.uid;
				od.c = c.get("c").getAsInt();
				od.m = c.get("m").getAsInt();
				od.time = s.now();
				s.orders.add(od);
				ReplacementServer.log("order " + od.oid + " created for " + od.uid + ": " + od.c + " gems, " + od.m + " yuan, unpaid");
				return o("data", o("oid", od.oid, "count", od.c, "amount", od.m));
			}
		}
		throw fail("套餐不存在");
	}

	private JsonObject shareGem(Store.User me) {
		if (!s.today().equals(me.shareDay)) {
			me.shareDay = s.today();
			me.sharesToday = 0;
		}
		if (me.sharesToday >= s.cfg.get("share_gem_per_day").getAsInt()) throw fail("今天的分享奖励已经领过了，明天再来吧");
		me.sharesToday++;
		me.gem++;
		return o("gem", me.gem);
	}

	// ---- Index: the daily cards ----

	private JsonObject home(ReplacementServer.Req r) {
		Store.User me = r.me;
		String city = r.s("city"), period = s.period();
		if (!period.equals(me.feedPeriod) || !city.equals(me.feedCity)) {
			me.cards.clear();
			me.feedPeriod = period;
			me.feedCity = city;
			List<Store.User> cs = s.candidates(me, city, period);
			for (int i = 0; i < Math.min(s.cfg.get("feed_size").getAsInt(), cs.size()); i++)
				me.cards.add(new String[]{Store.md5(period + me.uid + cs.get(i).uid).substring(0, 12), cs.get(i).uid});
		}
		JsonArray vars = new JsonArray();
		for (String[] c : me.cards) {
			Store.User u = s.users.get(c[1]);
			if (!s.blocked(me, u))
				vars.add(me.unlocked.contains(c[0]) ? userCard(me, u, c[0]) : lockedCard(u, c[0], vars.size(), zeros(vars)));
		}
		JsonObject d = s.balance(me);
		d.addProperty("next_time", String.valueOf(s.refreshHour()));
		d.add("variables", vars);
		d.add("acts", acts(me));
		return d;
	}

	/** The ads the client inserts in order at their top index: only those that index fits in the user's cards. */
	private JsonArray cellAds(Store.User me) {
		int n = 0;
		for (String[] c : me.cards)
			if (!s.blocked(me, s.users.get(c[1]))) n++;
		JsonArray out = new JsonArray();
		for (JsonElement e : square.visible(s.cfg.getAsJsonArray("cell_ads")))
			if (e.getAsJsonObject().get("top").getAsInt() <= n) {
				out.add(e);
				n++;
			}
		return out;
	}

	private JsonObject lockedCard(Store.User u, String rule, int i, int zeros) {
		int type = new int[]{0, 1, 4, 5}[i % 4];
		if (type == 1 && u.albums.isEmpty()) type = 4;
		if (type >= 4 && u.f("avatar").isEmpty()) type = 0;
		// the client colours at most five type-0 cards a batch (HomeData.parse)
		if (type == 0 && zeros >= 5) type = 4;
		JsonArray texts = s.cfg.getAsJsonArray("card_texts");
		return o("type", type, "key", 0, "rule_name", rule, "text", s.fill(texts.get(i % texts.size()).getAsString(), u),
				"avatar", type >= 4 ? u.f("avatar") : "", "pic", type == 1 ? u.albums.get(0)[1] : "");
	}

	private static int zeros(JsonArray vars) {
		int n = 0;
		for (JsonElement v : vars)
			if (v.getAsJsonObject().get("type").getAsInt() == 0) n++;
		return n;
	}

	private JsonObject userCard(Store.User me, Store.User u, String rule) {
		List<String> pics = s.pics(u);
		return o("type", pics.isEmpty() ? 2 : 3, "key", 1, "rule_name", rule, "uid", u.uid, "nick", u.f("nick"), "age", s.age(u),
				"starsign", u.f("starsign"), "province", u.f("province"), "city", u.f("city"), "text", u.f("introduction"),
				"avatar", u.f("avatar"), "pics", pics, "relation", s.relation(me, u));
	}

	/** Open activities, then recent album photos of people me has already unlocked. */
	private JsonArray acts(Store.User me) {
		JsonArray acts = new JsonArray();
		for (Store.Activity a : s.activities.values())
			if (a.end > s.now())
				acts.add(o("type", 125, "uid", "0", "nick", "", "avatar", "", "title", str(a.d, "title"), "reason", "官方活动",
						"txt", str(a.d, "address"), "pics", List.of(str(a.d, "pic")), "relation", "", "class", "activity", "target", str(a.d, "id")));
		for (Store.User u : s.candidates(me, null, s.period()))
			if (me.opened.contains(u.uid) && !u.albums.isEmpty() && acts.size() < 6) {
				List<String> p = s.pics(u).subList(0, Math.min(3, u.albums.size()));
				acts.add(o("type", 120 + p.size(), "uid", u.uid, "nick", u.f("nick"), "avatar", u.f("avatar"), "title", u.f("nick") + "的相册",
						"reason", "与你的匹配度" + s.score(me, u) + "%", "txt", u.f("introduction"), "pics", p,
						"relation", s.relation(me, u), "class", "", "target", ""));
			}
		return acts;
	}

	private JsonObject openKey(ReplacementServer.Req r) {
		Store.User me = r.me;
		for (String[] c : me.cards)
			if (c[0].equals(r.s("rulename"))) {
				Store.User u = s.user(c[1]);
				if (!me.unlocked.contains(c[0])) {
					s.spend(me, 1);
					me.unlocked.add(c[0]);
					me.opened.add(u.uid);
				}
				JsonObject d = s.balance(me);
				d.add("variables", userCard(me, u, c[0]));
				return d;
			}
		throw fail("该推荐已过期，请刷新");
	}

	// ---- Index: matching ----

	private void matchDay(Store.User me) {
		if (!s.today().equals(me.matchDay)) {
			me.matchDay = s.today();
			me.matchesToday = 0;
		}
	}

	private Store.User pick(Store.User me) {
		List<Store.User> cs = s.candidates(me, null, s.today());
		if (cs.isEmpty()) throw fail("暂时没有合适的人选，请稍后再试");
		for (Store.User u : cs) {
			boolean seen = false;
			for (int i = me.matches.size() - me.matchesToday; i < me.matches.size(); i++)
				seen |= str(me.matches.get(i), "uid").equals(u.uid);
			if (!seen) return u;
		}
		return cs.get(0);
	}

	private JsonObject record(Store.User me, Store.User u) {
		int deg = s.score(me, u);
		JsonObject rec = s.brief(u);
		rec.addProperty("match_degree", deg);
		rec.addProperty("matched_degree", deg);
		rec.addProperty("time", String.valueOf(s.now()));
		me.matches.add(rec);
		me.matchesToday++;
		return matchData(rec);
	}

	private JsonObject matchData(JsonObject rec) {
		int deg = rec.get("matched_degree").getAsInt();
		String word = "";
		for (JsonElement e : s.cfg.getAsJsonArray("match_words"))
			if (word.isEmpty() && deg >= e.getAsJsonObject().get("min").getAsInt()) word = str(e.getAsJsonObject(), "text");
		return o("uid", rec.get("uid"), "nick", rec.get("nick"), "avatar", rec.get("avatar"), "matched_degree", deg,
				"matched_word", word, "need_pay", 0);
	}

	private JsonObject matchToday(Store.User me) {
		matchDay(me);
		return me.matchesToday > 0 ? matchData(me.matches.get(me.matches.size() - 1)) : record(me, pick(me));
	}

	/** One free match a day; each further one costs match_cost, asked first (ifp=NO) and spent only on ifp=YES. */
	private JsonObject matchAgain(Store.User me, boolean pay) {
		matchDay(me);
		int cost = s.cfg.get("match_cost").getAsInt();
		if (me.matchesToday == 0) return record(me, pick(me));
		if (!pay) return o("need_pay", cost);
		Store.User u = pick(me);
		s.spend(me, cost);
		return record(me, u);
	}

	// ---- Interact ----

	private void checkPair(Store.User me, Store.User u) {
		if (u == me) throw fail("不能对自己这样做");
		if (s.sameSex(me, u)) throw fail("同性之间不能互动");
		if (me.blocks.contains(u.uid)) throw fail("你已屏蔽对方");
		if (u.blocks.contains(me.uid)) throw fail("对方已将你屏蔽");
	}

	private JsonObject like(ReplacementServer.Req r) {
		Store.User me = r.me, u = s.user(r.s("frid"));
		checkPair(me, u);
		String text = s.fill(str(s.cfg, "like_message"), me);
		if (me.likes.add(u.uid)) s.queue(me.uid, u, text, "");
		return o("message", text, "s_uid", u.uid, "m_uid", me.uid, "time", String.valueOf(s.now()));
	}

	private JsonObject send(ReplacementServer.Req r) {
		Store.User u = s.user(r.s("frid"));
		checkPair(r.me, u);
		if (r.s("content").trim().isEmpty()) throw fail("消息不能为空");
		s.queue(r.me.uid, u, r.s("content"), "");
		return o();
	}

	private JsonObject sendHn(ReplacementServer.Req r) {
		if (r.s("content").trim().isEmpty()) throw fail("消息不能为空");
		r.me.hnThread.add(o("type", r.s("type"), "content", r.s("content"), "time", String.valueOf(s.now())));
		JsonObject replies = s.cfg.getAsJsonObject("hn_replies");
		hn(r.me, replies.getAsJsonObject(replies.has(r.s("type")) ? r.s("type") : "1"));
		return o();
	}

	/** A matchmaker message: a link when the data gives it a class and target. */
	private void hn(Store.User to, JsonObject m) {
		String target = str(m, "class").isEmpty() ? "" : o("class", str(m, "class"), "target", str(m, "target")).toString();
		s.queue(Store.HN, to, s.fill(str(m, "content"), to), target);
	}
}
