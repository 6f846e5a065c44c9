/*
 * Reads interviews from JSON, either one object or a whole array. The array form runs each element
 * through the single-object parse and keeps only non-null results, so elements that are not
 * objects drop out and the list keeps array order. Text fields are kept as strings and default to
 * empty when missing. age is an int that defaults to 0.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An interview, both as list item and as detail.
 */
public class InterviewDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String intro;
	private String pic;
	private String time;
	private String member;
	private String uid;
	private int age;
	private String stature;
	private String profession;
	private String avatar;
	private String content;

	/**
	 * Returns null for a null object; the array form relies on that to skip bad elements.
	 */
	public static InterviewDetail parse(JSONObject o) {
		InterviewDetail detail = null;
		if (o != null) {
			detail = new InterviewDetail();
			detail.id = o.optString("id");
			detail.title = o.optString("title");
			detail.intro = o.optString("intro");
			detail.pic = o.optString("pic");
			detail.time = o.optString("time");
			detail.member = o.optString("member");
			detail.uid = o.optString("uid");
			detail.age = o.optInt("age");
			detail.stature = o.optString("stature");
			detail.profession = o.optString("profession");
			detail.avatar = o.optString("avatar");
			detail.content = o.optString("content");
		}
		return detail;
	}

	/**
	 * A null or empty array gives an empty list, never null.
	 */
	public static ArrayList<InterviewDetail> parse(JSONArray array) {
		ArrayList<InterviewDetail> list = new ArrayList<InterviewDetail>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an element that is not an object, and parse passes
				// that on as null, so the element is not added.
				InterviewDetail item = parse(array.optJSONObject(i));
				if (item != null)
					list.add(item);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getPic() {
		return pic;
	}

	public String getTime() {
		return time;
	}

	public String getMember() {
		return member;
	}

	public String getUid() {
		return uid;
	}

	public int getAge() {
		return age;
	}

	public String getStature() {
		return stature;
	}

	public String getProfession() {
		return profession;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}
}
