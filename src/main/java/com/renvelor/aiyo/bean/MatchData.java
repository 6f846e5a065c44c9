/*
 * Holds one match result read from JSON: parse copies five keys into fields of the same name, and
 * returns null when given null. It is Serializable but does not extend Data, so no Parser can
 * produce it.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MatchData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String avatar;//指数用户头像
	  private String uid;//指数用户
	  private int matched_degree;//指数分数
	  private String matched_word;//指数评语
	  private String nick;//用户昵称

	public static MatchData parse(JSONObject object) {
		MatchData data;
		if (object == null) {
			data = null;
		} else {
			data = new MatchData();
			data.setAvatar(object.optString("avatar"));
			data.setUid(object.optString("uid"));
			// optInt yields 0 when "matched_degree" is absent or not numeric, so a score of 0
			// cannot be told apart from a missing one; {"matched_degree":"85"} gives 85.
			data.setMatched_degree(object.optInt("matched_degree"));
			data.setMatched_word(object.optString("matched_word"));
			data.setNick(object.optString("nick"));
			
		}
		return data;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getMatched_degree() {
		return matched_degree;
	}

	public void setMatched_degree(int matched_degree) {
		this.matched_degree = matched_degree;
	}

	public String getMatched_word() {
		return matched_word;
	}

	public void setMatched_word(String matched_word) {
		this.matched_word = matched_word;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	


}
