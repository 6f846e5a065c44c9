// Part of the replacement backend (see ReplacementServer): the Square (discover, activities,
// interviews, love tests), Talk (group chats) and Topic endpoints, computed from the Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.Store.fail;
import static server.Store.o;
import static server.Store.str;

final class SquareApi {

	private final Store s;

	SquareApi(Store s) {
		this.s = s;
	}

	JsonObject call(String m, String a, ReplacementServer.Req r) {
		Store.User me = r.me;
		int p = Math.max(1, r.i("p", 1)), size = Math.max(1, r.i("pagesize", 10));
		switch (m + "/" + a) {
			case "Square/": return o();
			case "Square/index_nsqp_v3": return find(me);
			case "Square/get_activity_list":
			case "Square/get_taractivity_list": {
				String uid = a.startsWith("get_tar") ? (r.s("uid").isEmpty() ? me.uid : r.s("uid")) : null;
				List<JsonObject> l = new ArrayList<>();
				for (Store.Activity ac : s.activities.values())
					if (uid == null || ac.signups.containsKey(uid)) l.add(item(ac, me));
				return o("count", l.size(), "variables", Store.page(l, p, size), "config", o());
			}
			case "Square/get_activity": return detail(activity(r.s("aid")), me);
			case "Square/activity_comment": return comment(r);
			case "Square/sign_up": return signUp(r);
			case "Square/activity_member_list": {
				Store.Activity ac = activity(r.s("activity_id"));
				List<JsonObject> l = new ArrayList<>();
				for (String uid : ac.signups.keySet()) l.add(member(me, uid));
				return o("data", l);
			}
			case "Square/open_key_amember":
			case "Talk/open_key_tmember":
				return s.unlock(me, uidOf(r.s("tsid")));
			case "Square/get_interview_list": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement e : s.interviews) l.add(interview(e.getAsJsonObject()));
				return o("count", l.size(), "variables", Store.page(l, p, size), "config", o());
			}
			case "Square/get_interview_v3":
				for (JsonElement e : s.interviews)
					if (str(e.getAsJsonObject(), "id").equals(r.s("iid")))
						return o("config", o(), "variables", interview(e.getAsJsonObject()));
				throw fail("访谈不存在");
			case "Square/get_tglist":
			case "Square/other_tglist": {
				String uid = a.equals("other_tglist") ? r.s("uid") : null;
				Store.User who = uid == null ? null : s.user(uid);
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement e : s.tests) {
					JsonObject t = e.getAsJsonObject();
					if (who == null || who.answers.containsKey(str(t, "id")))
						l.add(o("id", str(t, "id"), "title", str(t, "title"), "content", str(t, "content"), "pic", str(t, "pic"),
								"ifdo", me.answers.containsKey(str(t, "id")) ? 1 : 0));
				}
				return o("count", l.size(), "variables", Store.page(l, p, size), "config", o());
			}
			case "Square/get_tqa": {
				JsonObject t = test(r.s("id"));
				return o("variables", List.of(o("qother", str(t, "qother"), "gid", str(t, "id"), "content", str(t, "question"),
						"id", "q" + str(t, "id"), "answers", t.get("answers"))));
			}
			case "Square/up_result": {
				JsonObject t = test(r.s("gid"));
				answer(t, r.s("result"));
				me.answers.put(str(t, "id"), r.s("result"));
				return result(me, t, null);
			}
			case "Square/get_result": {
				JsonObject t = test(r.s("gid"));
				String ans = me.answers.get(str(t, "id"));
				if (ans == null) throw fail("你还没有做过这个测试");
				return result(me, t, answer(t, ans));
			}
			case "Talk/entrytalk": return entry(r);
			case "Talk/getmessage": return talkMessages(me);
			case "Talk/sendmessage": {
				Store.Talk t = memberOf(r);
				if (r.s("message").trim().isEmpty()) throw fail("消息不能为空");
				t.messages.add(o("id", s.next(), "talk_id", r.s("talk_id"), "uid", me.uid, "content", r.s("message"), "time", String.valueOf(s.now())));
				return o();
			}
			case "Talk/talk_members": {
				Store.Talk t = memberOf(r);
				List<JsonObject> l = new ArrayList<>();
				for (String uid : t.members.keySet()) l.add(member(me, uid));
				return o("data", l);
			}
			case "Talk/exittalk":
				talk(r.s("talk_id")).members.remove(me.uid);
				return o();
			case "Talk/livecode": {
				Store.Talk t = memberOf(r);
				if (t.info.get("live").getAsInt() != 1) throw fail("该群聊没有现场签到");
				if (!t.livecode.equalsIgnoreCase(r.s("livecode").trim())) throw fail("签到码错误");
				t.checkins.add(me.uid);
				return o();
			}
			case "Topic/index": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonElement e : s.topics) l.add(topic(e.getAsJsonObject()));
				return o("count", l.size(), "topics", Store.page(l, p, r.i("pagesize", 20)));
			}
			case "Topic/get_topic_detail": return topicDetail(r, p);
			case "Topic/give_point": {
				Store.Comment c = topicComment(r.s("tcid"));
				c.points.add(me.uid);
				return o("pointed", "1", "point", String.valueOf(c.points.size()));
			}
			case "Topic/comment": return topicReply(r);
			case "Topic/open_topic_member": return s.unlock(me, topicComment(r.s("tcid")).uid);
			default: throw fail("接口不存在");
		}
	}

	/** Ads and banners whose target still exists (an activity also not yet ended). */
	JsonArray visible(JsonArray ads) {
		JsonArray out = new JsonArray();
		for (JsonElement e : ads) {
			JsonObject ad = e.getAsJsonObject();
			String cls = ad.has("class") ? str(ad, "class") : str(ad, "square_toppic_class");
			String target = ad.has("id") ? str(ad, "id") : ad.has("target") ? str(ad, "target") : str(ad, "square_toppic_target");
			Store.Activity ac = s.activities.get(target);
			if (!cls.equals("activity") || ac != null && ac.end > s.now()) out.add(ad);
		}
		return out;
	}

	private JsonObject find(Store.User me) {
		JsonArray main = new JsonArray();
		for (JsonElement e : s.cfg.getAsJsonArray("find_sections")) {
			JsonObject sec = e.getAsJsonObject();
			String content = "";
			switch (str(sec, "type")) {
				case "activity":
					for (Store.Activity a : s.activities.values())
						if (a.end > s.now() && content.isEmpty()) content = str(a.d, "title");
					if (content.isEmpty()) content = "暂无进行中的活动";
					break;
				case "interview":
					content = str(s.interviews.get(0).getAsJsonObject(), "title");
					break;
				case "tqa": {
					int left = s.tests.size() - me.answers.size();
					content = left > 0 ? "还有" + left + "个测试等你来做" : "测试都做完啦";
					break;
				}
				case "themostone":
					content = s.today().equals(me.matchDay) && me.matchesToday > 0 ? "今天的速配对象已揭晓" : "今天还有1次免费速配";
					break;
				case "topic":
					content = str(s.topics.get(0).getAsJsonObject(), "title");
					break;
			}
			main.add(o("type", str(sec, "type"), "title", str(sec, "title"), "content", content, "photo", str(sec, "photo")));
		}
		return o("variables", o("main", main, "top", visible(s.cfg.getAsJsonArray("find_top"))));
	}

	// ---- activities ----

	private Store.Activity activity(String aid) {
		Store.Activity a = s.activities.get(aid);
		if (a == null) throw fail("活动不存在");
		return a;
	}

	/** The viewer's status (0 ended, 2 signed up, 3 open, 4 gems owed, 6 unpaid when it ended); owed gems are taken once there are enough. */
	private int status(Store.Activity a, Store.User me) {
		Integer st = a.signups.get(me.uid);
		if (a.end < s.now()) return st != null && st == 4 ? 6 : 0;
		if (st == null) return 3;
		int price = Store.num(str(a.d, "price"), 0);
		if (st == 4 && me.gem >= price) {
			me.gem -= price;
			a.signups.put(me.uid, st = 2);
		}
		return st;
	}

	private JsonObject item(Store.Activity a, Store.User me) {
		return o("id", str(a.d, "id"), "title", str(a.d, "title"), "pic", str(a.d, "pic"), "address", str(a.d, "address"),
				"date_t", a.start, "date_d", a.end, "pnumber", a.signups.size(), "type", str(a.d, "type"), "top", str(a.d, "top"),
				"price", str(a.d, "price"), "status", status(a, me));
	}

	private JsonObject detail(Store.Activity a, Store.User me) {
		JsonObject v = item(a, me);
		int st = v.get("status").getAsInt();
		JsonObject form = a.forms.getOrDefault(me.uid, o());
		v.addProperty("lottery_wap", "http://api.dating.example//index_new.php?g=app1&m=Share&a=lottery&aid=" + str(a.d, "id"));
		v.addProperty("content", str(a.d, "content"));
		v.addProperty("need_kgs", String.valueOf(Math.max(0, Store.num(str(a.d, "price"), 0) - me.gem)));
		for (String k : new String[]{"name", "mobile", "weixin"}) v.addProperty(k, str(form, k));
		v.addProperty("icc", st == 0 ? "1" : "0");
		JsonArray album = new JsonArray();
		for (JsonElement pic : a.d.getAsJsonArray("photos")) album.add(o("id", str(a.d, "id") + "_" + album.size(), "pic", pic));
		v.add("album", album);
		v.add("talk", a.talk == null ? o("id", "", "talk_name", "", "pic", "", "hello_message", "", "live", 0, "status", "0") : a.talk.info);
		v.add("now_top_pics", a.d.get("photos"));
		JsonArray comments = new JsonArray();
		for (JsonObject c : a.comments) {
			String uid = str(c, "uid");
			Store.User u = s.user(uid);
			comments.add(o("id", c.get("id"), "aid", str(a.d, "id"), "content", c.get("content"), "time", c.get("time"),
					"nick", u.f("nick"), "avatar", u.f("avatar"), "uid", s.canSee(me, uid) ? uid : "",
					"needopen", s.canSee(me, uid) ? "0" : "1", "tsid", s.tsid(uid)));
		}
		return o("config", o(), "variables", v, "comments", comments);
	}

	private JsonObject comment(ReplacementServer.Req r) {
		Store.Activity a = activity(r.s("aid"));
		if (status(a, r.me) != 0) throw new Store.Fail(1, "活动结束后才能评论", "activity", str(a.d, "id"));
		if (r.s("content").trim().isEmpty()) throw fail("评论不能为空");
		String time = String.valueOf(s.now());
		a.comments.add(0, o("id", s.next(), "uid", r.me.uid, "content", r.s("content"), "time", time));
		return o("status", 1, "content", r.s("content"), "aid", r.s("aid"), "nick", r.me.f("nick"), "uid", r.me.uid, "time", time);
	}

	private JsonObject signUp(ReplacementServer.Req r) {
		Store.Activity a = activity(r.s("aid"));
		Store.User me = r.me;
		int st = status(a, me);
		if (st == 3) {
			if (r.s("name").trim().isEmpty() || r.s("mobile").trim().isEmpty()) throw fail("请填写姓名和手机号");
			int price = Store.num(str(a.d, "price"), 0);
			a.signups.put(me.uid, 4);
			a.forms.put(me.uid, o("name", r.s("name"), "mobile", r.s("mobile"), "weixin", r.s("weixin"), "others", r.s("others")));
			st = price == 0 ? 2 : status(a, me);
			a.signups.put(me.uid, st);
		} else if (st == 0 || st == 6) throw fail("活动已结束");
		return o("config", o(), "variables", o("status", st));
	}

	private JsonObject member(Store.User me, String uid) {
		JsonObject m = s.brief(s.user(uid));
		boolean open = s.canSee(me, uid);
		m.addProperty("uid", open ? uid : "");
		m.addProperty("needopen", open ? 0 : 1);
		m.addProperty("tsid", s.tsid(uid));
		return m;
	}

	private String uidOf(String tsid) {
		String uid = s.tsidToUid.get(tsid);
		if (uid == null) throw fail("用户不存在");
		return uid;
	}

	private JsonObject interview(JsonObject i) {
		Store.User g = s.user(str(i, "uid"));
		return o("id", str(i, "id"), "title", str(i, "title"), "member", g.f("nick"), "intro", str(i, "intro"), "pic", str(i, "pic"),
				"time", str(i, "time"), "content", str(i, "content"), "age", s.age(g), "stature", g.f("stature"),
				"profession", g.f("profession"), "avatar", g.f("avatar"), "uid", g.uid);
	}

	// ---- love tests ----

	private JsonObject test(String id) {
		for (JsonElement e : s.tests)
			if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		throw fail("测试不存在");
	}

	private JsonObject answer(JsonObject t, String id) {
		for (JsonElement e : t.getAsJsonArray("answers"))
			if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		throw fail("请选择一个答案");
	}

	/** The chosen answer, others who chose it (hidden when of the same sex or blocked), the next test not done and how many are left. */
	private JsonObject result(Store.User me, JsonObject t, JsonObject chosen) {
		String gid = str(t, "id"), ans = me.answers.get(gid);
		List<JsonObject> same = new ArrayList<>();
		for (Store.User u : s.users.values())
			if (u != me && ans.equals(u.answers.get(gid)) && same.size() < 12)
				same.add(s.sameSex(me, u) || s.blocked(me, u) ? o("avatar", "", "nick", "", "uid", "")
						: o("avatar", u.f("avatar"), "nick", u.f("nick"), "uid", u.uid));
		String next = "";
		int left = 0, at = s.tests.asList().indexOf(t);
		for (int i = 1; i <= s.tests.size(); i++) {
			String id = str(s.tests.get((at + i) % s.tests.size()).getAsJsonObject(), "id");
			if (!me.answers.containsKey(id)) {
				left++;
				if (next.isEmpty()) next = id;
			}
		}
		JsonObject d = o("srmembers", same, "next_gid", next, "l_n", left);
		if (chosen != null) d.add("variables", Store.el(List.of(chosen)));
		return d;
	}

	// ---- group talks ----

	private Store.Talk talk(String id) {
		Store.Talk t = s.talks.get(id);
		if (t == null) throw fail("群聊不存在");
		return t;
	}

	private Store.Talk memberOf(ReplacementServer.Req r) {
		Store.Talk t = talk(r.s("talk_id"));
		if (!t.members.containsKey(r.me.uid)) throw fail("你还不是该群聊的成员");
		return t;
	}

	private JsonObject entry(ReplacementServer.Req r) {
		Store.Talk t = talk(r.s("talk_id"));
		String st = str(t.info, "status");
		if (!t.members.containsKey(r.me.uid)) {
			if (!st.equals("1") && !st.equals("2")) throw fail("该群聊暂未开放");
			if (st.equals("2") && !t.invite.equalsIgnoreCase(r.s("verifycode").trim())) throw fail("邀请码错误");
			t.members.put(r.me.uid, 0);
		}
		return t.info;
	}

	/** Per talk of mine, the messages of others not yet delivered to me; talks with none are left out. */
	private JsonObject talkMessages(Store.User me) {
		JsonArray vars = new JsonArray();
		for (Store.Talk t : s.talks.values()) {
			Integer from = t.members.get(me.uid);
			if (from == null) continue;
			JsonArray mes = new JsonArray();
			for (JsonObject m : t.messages.subList(from, t.messages.size()))
				if (!str(m, "uid").equals(me.uid)) {
					JsonObject x = m.deepCopy();
					x.addProperty("nick", s.nick(str(m, "uid")));
					x.addProperty("avatar", s.avatar(str(m, "uid")));
					mes.add(x);
				}
			t.members.put(me.uid, t.messages.size());
			if (mes.size() > 0) vars.add(o("talk_info", t.info, "mes", mes));
		}
		return o("variables", vars);
	}

	// ---- topics ----

	private JsonObject topic(JsonObject t) {
		int n = 0;
		for (Store.Comment c : s.comments)
			if (c.tid.equals(str(t, "id"))) n++;
		return o("id", str(t, "id"), "title", str(t, "title"), "content", str(t, "content"), "pic", str(t, "pic"),
				"comment", n, "time", str(t, "time"));
	}

	private Store.Comment topicComment(String id) {
		for (Store.Comment c : s.comments)
			if (c.id.equals(id)) return c;
		throw fail("评论不存在");
	}

	private JsonObject commentJson(Store.Comment c, Store.User me) {
		Store.User u = s.user(c.uid);
		boolean open = s.canSee(me, c.uid);
		JsonObject j = o("id", c.id, "tid", c.tid, "uid", open ? c.uid : "", "nick", u.f("nick"), "avatar", u.f("avatar"),
				"content", c.content, "time", String.valueOf(c.time), "point", String.valueOf(c.points.size()),
				"pointed", c.points.contains(me.uid) ? "1" : "0", "needopen", open ? "0" : "1", "status", "1", "fid", c.fid,
				"f_uid", "", "f_nick", "", "f_content", "");
		if (!"0".equals(c.fid)) {
			Store.Comment f = topicComment(c.fid);
			j.addProperty("f_uid", s.canSee(me, f.uid) ? f.uid : "");
			j.addProperty("f_nick", s.user(f.uid).f("nick"));
			j.addProperty("f_content", f.content);
		}
		return j;
	}

	private JsonObject topicDetail(ReplacementServer.Req r, int p) {
		JsonObject t = null;
		for (JsonElement e : s.topics)
			if (str(e.getAsJsonObject(), "id").equals(r.s("tid"))) t = e.getAsJsonObject();
		if (t == null) throw fail("话题不存在");
		List<Store.Comment> all = new ArrayList<>();
		for (Store.Comment c : s.comments)
			if (c.tid.equals(str(t, "id"))) all.add(c);
		all.sort(Comparator.comparingLong((Store.Comment c) -> -c.time).thenComparing(c -> -Integer.parseInt(c.id)));
		List<JsonObject> page = new ArrayList<>(), hot = new ArrayList<>();
		for (Store.Comment c : all) page.add(commentJson(c, r.me));
		List<Store.Comment> byPoints = new ArrayList<>(all);
		byPoints.sort(Comparator.comparingInt((Store.Comment c) -> -c.points.size()));
		for (Store.Comment c : byPoints)
			if (c.points.size() > 0 && hot.size() < 3) hot.add(commentJson(c, r.me));
		int size = s.cfg.get("comments_pagesize").getAsInt();
		return o("topic", topic(t), "commemts_pagesize", size, "commemts_count", all.size(), "hot_commemts", hot,
				"commemts", Store.page(page, p, size));
	}

	private JsonObject topicReply(ReplacementServer.Req r) {
		if (r.s("content").trim().isEmpty()) throw fail("评论不能为空");
		boolean found = false;
		for (JsonElement e : s.topics) found |= str(e.getAsJsonObject(), "id").equals(r.s("tid"));
		if (!found) throw fail("话题不存在");
		Store.Comment c = new Store.Comment();
		c.fid = r.s("to_tcid").isEmpty() ? "0" : r.s("to_tcid");
		if (!"0".equals(c.fid) && !topicComment(c.fid).tid.equals(r.s("tid"))) throw fail("评论不存在");
		c.id = s.next();
		c.tid = r.s("tid");
		c.uid = r.me.uid;
		c.content = r.s("content");
		c.time = s.now();
		s.comments.add(c);
		return o("data", commentJson(c, r.me));
	}
}
