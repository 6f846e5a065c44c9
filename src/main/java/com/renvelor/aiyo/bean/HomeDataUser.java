/*
 * Reads the user shown in a home feed item from that item's own JSON object: profile fields, text,
 * picture paths and relation. parse returns null for a null object. Strings default to empty and
 * age defaults to 0. pics is never null after parsing. relation can be replaced through its
 * setter.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * The user of a home feed item, read from the item itself.
 */
public class HomeDataUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nick;
	private String avatar;
	private int age;
	private String starsign;
	private String province;
	private String city;
	private String text;
	private List<String> pics;
	private String relation;

	public static HomeDataUser parse(JSONObject o) {
		HomeDataUser user = null;
		if (o != null) {
			user = new HomeDataUser();
			user.uid = o.optString("uid");
			user.nick = o.optString("nick");
			user.avatar = o.optString("avatar");
			user.age = o.optInt("age");
			user.starsign = o.optString("starsign");
			user.province = o.optString("province");
			user.city = o.optString("city");
			user.text = o.optString("text");
			// Uses the same picture parsing as HomeDataAct, so both give an ArrayList that an
			// adapter can cast.
			user.pics = HomeDataAct.parsePics(o.optJSONArray("pics"));
			user.relation = o.optString("relation");
		}
		return user;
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

	public int getAge() {
		return age;
	}

	public String getStarsign() {
		return starsign;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getText() {
		return text;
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
