/*
 * Holds a second set of profile criteria read from JSON, sharing several key names with UserInfo
 * such as city, education, house and the income pair. parse copies all fourteen keys into
 * same-named string fields and returns null for a null object; LoginData.parse supplies its
 * "request" object.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields ending in _d and _t are stored separately as strings; nothing here compares or
	 * converts them, so a pair such as age_d "30" and age_t "25" is kept exactly as sent.
	 */
	private String age_d;
	private String age_t;
	private String city;
	private String education;
	private String house;
	private String income_d;
	private String income_t;
	private String other;
	private String province;
	private String stature_d;
	private String stature_t;
	/**
	 * rtags, rtags_c and rtags_c_c mirror the tags, tags_c and tags_c_c naming in UserInfo, but
	 * are filled from the request object.
	 */
	private String rtags;
	private String rtags_c;
	private String rtags_c_c;

	/**
	 * A missing key gives an empty string rather than null, so an unset criterion shows up as an
	 * empty string, never as null.
	 */
	public static UserRequest parse(JSONObject object) {
		UserRequest data;
		if (object == null) {
			data = null;
		} else {
			data = new UserRequest();
			data.setAge_d(object.optString("age_d"));
			data.setAge_t(object.optString("age_t"));
			data.setHouse(object.optString("house"));
			data.setCity(object.optString("city"));
			data.setEducation(object.optString("education"));
			data.setIncome_d(object.optString("income_d"));
			data.setIncome_t(object.optString("income_t"));
			data.setOther(object.optString("other"));
			data.setStature_d(object.optString("stature_d"));
			data.setStature_t(object.optString("stature_t"));
			data.setProvince(object.optString("province"));

			// The three rtags keys are read last and in reverse nesting order; each is
			// independent, so the order has no effect.
			data.setRtags_c_c(object.optString("rtags_c_c"));
			data.setRtags_c(object.optString("rtags_c"));
			data.setRtags(object.optString("rtags"));
		}
		return data;
	}

	public String getIncome_d() {
		return income_d;
	}

	public void setIncome_d(String income_d) {
		this.income_d = income_d;
	}

	public String getIncome_t() {
		return income_t;
	}

	public void setIncome_t(String income_t) {
		this.income_t = income_t;
	}

	public String getStature_d() {
		return stature_d;
	}

	public void setStature_d(String stature_d) {
		this.stature_d = stature_d;
	}

	public String getStature_t() {
		return stature_t;
	}

	public void setStature_t(String stature_t) {
		this.stature_t = stature_t;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getAge_d() {
		return age_d;
	}

	public void setAge_d(String age_d) {
		this.age_d = age_d;
	}

	public String getAge_t() {
		return age_t;
	}

	public void setAge_t(String age_t) {
		this.age_t = age_t;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRtags_c_c() {
		return rtags_c_c;
	}

	public void setRtags_c_c(String rtags_c_c) {
		this.rtags_c_c = rtags_c_c;
	}

	public String getRtags_c() {
		return rtags_c;
	}

	public void setRtags_c(String rtags_c) {
		this.rtags_c = rtags_c;
	}

	public String getRtags() {
		return rtags;
	}

	public void setRtags(String rtags) {
		this.rtags = rtags;
	}

}
