/*
 * Reads one home-feed act from a JSON object, together with its position in the feed. type is read
 * as an int and the text fields as strings. pics is built through parsePics, which HomeDataUser
 * also uses. A null object gives null, and missing keys give empty strings, 0 or an empty picture
 * list. relation has a setter, so it can be changed after parsing.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An act of the home feed. Only the first act (index 0) shows the divider above it.
 * pics is an ArrayList, as the adapter casts it.
 */
public class HomeDataAct implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private boolean visiable;
	private String uid;
	private String nick;
	private String avatar;
	private String title;
	private String reason;
	private String txt;
	private String clazz;
	private String target;
	private List<String> pics;
	private String relation;

	public static HomeDataAct parse(JSONObject o, int index) {
		HomeDataAct act = null;
		if (o != null) {
			act = new HomeDataAct();
			act.type = o.optInt("type");
			// visiable depends only on index and not on the JSON, so the same object parsed at
			// index 1 shows no divider.
			act.visiable = index == 0;
			act.uid = o.optString("uid");
			act.nick = o.optString("nick");
			act.avatar = o.optString("avatar");
			act.title = o.optString("title");
			act.reason = o.optString("reason");
			act.txt = o.optString("txt");
			act.clazz = o.optString("class");
			act.target = o.optString("target");
			act.pics = parsePics(o.optJSONArray("pics"));
			act.relation = o.optString("relation");
		}
		return act;
	}

	/**
	 * Package-private so that HomeDataUser can share it. It always returns a new ArrayList, which
	 * is empty for a null array. Each element goes through optString, so a non-string entry
	 * becomes its string form.
	 */
	static ArrayList<String> parsePics(JSONArray array) {
		ArrayList<String> pics = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++)
				pics.add(array.optString(i));
		}
		return pics;
	}

	public int getType() {
		return type;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public String getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTitle() {
		return title;
	}

	public String getReason() {
		return reason;
	}

	public String getTxt() {
		return txt;
	}

	public String getClazz() {
		return clazz;
	}

	public String getTarget() {
		return target;
	}

	public List<String> getPics() {
		return pics;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
}
