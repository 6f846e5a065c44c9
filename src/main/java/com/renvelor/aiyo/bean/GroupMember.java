/*
 * Turns a JSON array of group members into a list, skipping entries that are not objects. For each
 * member it reads the profile fields, the lock flag and the unlock id. Numbers go through optInt,
 * so a missing or unparsable age or needopen reads as 0, which counts as unlocked.
 * GroupMemberAdapter reads nick, avatar and needopen to draw each cell. setUid and setNeedopen let
 * a member be updated in place.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * needopen 1 means locked (uid then empty); tsid is the id sent back to unlock.
 */
public class GroupMember {
	private String uid;
	private String nick;
	private String avatar;
	private int age;
	private String starsign;
	private String province;
	private String city;
	private int needopen;
	private String tsid;

	public static List<GroupMember> parse(JSONArray array) {
		ArrayList<GroupMember> list = new ArrayList<GroupMember>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				GroupMember member = new GroupMember();
				member.uid = o.optString("uid");
				member.nick = o.optString("nick");
				member.avatar = o.optString("avatar");
				member.age = o.optInt("age");
				member.starsign = o.optString("starsign");
				member.province = o.optString("province");
				member.city = o.optString("city");
				// needopen is read as an int, so a string "1" from the server still counts as
				// locked.
				member.needopen = o.optInt("needopen");
				member.tsid = o.optString("tsid");
				list.add(member);
			}
		}
		return list;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * uid is empty while a member is locked, so this is how it can be filled in afterwards.
	 */
	public void setUid(String uid) {
		this.uid = uid;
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

	public int getNeedopen() {
		return needopen;
	}

	/**
	 * Setting 0 removes the fade and the heart icon the next time the adapter binds this member.
	 */
	public void setNeedopen(int needopen) {
		this.needopen = needopen;
	}

	public String getTsid() {
		return tsid;
	}
}
