// Part of the replacement backend (see ReplacementServer): the HTML pages of index_new.php?m=Share
// that share recipients open (activity, interview, tqa, themostone, topic) and the signed lottery
// page of an activity (a=lottery, opened in the app's CommonWebView), built from the Store's state.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;

import static server.ReplacementServer.esc;
import static server.Store.str;

final class SharePages {

	private SharePages() {
	}

	static String page(Store s, ReplacementServer.Req r) {
		String title, body;
		switch (r.s("a")) {
			case "activity":
			case "lottery": {
				Store.Activity a = s.activities.get(r.s("aid"));
				if (a == null) return html("活动不存在", "");
				title = str(a.d, "title");
				body = "<p>" + esc(str(a.d, "address")) + "</p><p>" + LocalDateTime.ofInstant(Instant.ofEpochSecond(a.start), s.zone)
						+ "</p><p>已有" + a.signups.size() + "人报名</p><p>" + esc(str(a.d, "content")) + "</p>";
				if (r.s("a").equals("lottery")) body = lottery(s, r, a);
				break;
			}
			case "interview": {
				JsonObject i = find(s.interviews, r.s("iid"));
				if (i == null) return html("访谈不存在", "");
				title = str(i, "title");
				body = "<p>" + esc(s.user(str(i, "uid")).f("nick")) + "：" + esc(str(i, "intro")) + "</p>" + str(i, "content");
				break;
			}
			case "tqa": {
				JsonObject t = find(s.tests, r.s("gid"));
				Store.User u = s.users.get(r.s("uid"));
				if (t == null || u == null || !u.answers.containsKey(r.s("gid"))) return html("测试不存在", "");
				title = str(t, "title");
				JsonObject ans = null;
				for (JsonElement e : t.getAsJsonArray("answers"))
					if (str(e.getAsJsonObject(), "id").equals(u.answers.get(r.s("gid")))) ans = e.getAsJsonObject();
				body = "<p>" + esc(str(t, "question")) + "</p><p>" + esc(u.f("nick")) + "的选择：" + esc(str(ans, "content"))
						+ "</p><p>" + esc(str(ans, "aother")) + "</p>";
				break;
			}
			case "themostone": {
				Store.User m = s.users.get(r.s("m_uid")), o = s.users.get(r.s("s_uid"));
				if (m == null || o == null) return html("速配不存在", "");
				title = "爱哟速配";
				body = "<p>" + esc(m.f("nick")) + " 与 " + esc(o.f("nick")) + " 的速配指数：" + Store.num(r.s("ppz"), 0) + "</p>";
				break;
			}
			case "topic": {
				JsonObject t = find(s.topics, r.s("tid"));
				if (t == null) return html("话题不存在", "");
				title = str(t, "title");
				long n = s.comments.stream().filter(c -> c.tid.equals(r.s("tid"))).count();
				body = "<p>" + esc(str(t, "content")) + "</p><p>" + n + "人参与讨论</p>";
				break;
			}
			default:
				return html("页面不存在", "");
		}
		return html(title, body);
	}

	/** Signed like the API (sid = token): who has checked in at the activity's talk, and whether the viewer has. */
	private static String lottery(Store s, ReplacementServer.Req r, Store.Activity a) {
		String sid = r.s("sid"), uid = s.sessions.get(sid);
		if (uid == null || !Store.md5(sid + r.s("timestamp") + ReplacementServer.SALT).equalsIgnoreCase(r.s("keysign")))
			return "<p>请重新登录</p>";
		if (!"lottery".equals(str(a.d, "type")) || a.talk == null) return "<p>本活动没有抽奖</p>";
		StringBuilder b = new StringBuilder("<p>" + (a.talk.checkins.contains(uid) ? "你已签到，等待抽奖" : "签到后即可参加抽奖") + "</p><p>已签到："
				+ a.talk.checkins.size() + "人</p><ul>");
		for (String c : a.talk.checkins) b.append("<li>").append(esc(s.user(c).f("nick"))).append("</li>");
		return b.append("</ul>").toString();
	}

	private static JsonObject find(Iterable<JsonElement> items, String id) {
		for (JsonElement e : items)
			if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>";
	}
}
