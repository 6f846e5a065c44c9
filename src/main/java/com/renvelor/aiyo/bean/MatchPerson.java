/*
 * Reads the rows of the match history from a JSON array into a list, keeping array order and
 * skipping elements that are not objects. Each row holds profile fields plus match_degree as an
 * int. Missing strings become empty and missing numbers become 0. There are only getters, so a row
 * cannot change once parsed.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of the match history; match_degree is a percentage.
 */
public class MatchPerson {
	private String uid;
	private String nick;
	private String avatar;
	private int age;
	private String city;
	private String starsign;
	private int match_degree;

	public static List<MatchPerson> parse(JSONArray array) {
		ArrayList<MatchPerson> list = new ArrayList<MatchPerson>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				MatchPerson person = new MatchPerson();
				person.uid = o.optString("uid");
				person.nick = o.optString("nick");
				person.avatar = o.optString("avatar");
				person.age = o.optInt("age");
				person.city = o.optString("city");
				person.starsign = o.optString("starsign");
				// optInt drops the fraction of a decimal value, so 87.6 becomes 87.
				person.match_degree = o.optInt("match_degree");
				list.add(person);
			}
		}
		return list;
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

	public String getCity() {
		return city;
	}

	public String getStarsign() {
		return starsign;
	}

	public int getMatch_degree() {
		return match_degree;
	}
}
