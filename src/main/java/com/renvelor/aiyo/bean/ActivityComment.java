/*
 * Holds one comment of an activity as read from a JSON array, with every field kept as a string.
 * parse walks the array in order, skips entries that are not objects, and copies each known key
 * into a new comment. Missing keys become empty strings through optString. Setters for uid, nick,
 * avatar, content, time, needOpen and aid let callers change those fields after parsing.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * needOpen "0" means the commenter is unlocked; tSid is the id sent back to unlock one.
 */
public class ActivityComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nick;
	private String avatar;
	private String content;
	private String time;
	private String needOpen;
	private String tSid;
	private String aid;

	/**
	 * Returns an empty list rather than null for a null or empty array, so callers can iterate the
	 * result directly.
	 */
	public static List<ActivityComment> parse(JSONArray array) {
		ArrayList<ActivityComment> list = new ArrayList<ActivityComment>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				ActivityComment comment = new ActivityComment();
				comment.uid = o.optString("uid");
				comment.nick = o.optString("nick");
				comment.avatar = o.optString("avatar");
				comment.content = o.optString("content");
				comment.time = o.optString("time");
				// The JSON keys are lower case: "needopen" fills needOpen and "tsid" fills tSid.
				comment.needOpen = o.optString("needopen");
				comment.tSid = o.optString("tsid");
				comment.aid = o.optString("aid");
				list.add(comment);
			}
		}
		return list;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNeedOpen() {
		return needOpen;
	}

	public void setNeedOpen(String needOpen) {
		this.needOpen = needOpen;
	}

	/**
	 * tSid has no setter, so it keeps whatever parse read.
	 */
	public String gettSid() {
		return tSid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
}
