/*
 * Holds one test question read from JSON: parse copies four string keys into same-named fields and
 * hands the "answers" array to TestAnswer.parse, returning null for a null object. Like MatchData
 * it is Serializable but not a Data, so no Parser can produce it.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TestDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String qother;
	private String gid;
	private String content;
	private String id;
	private ArrayList<TestAnswer> answers;

	public static TestDetail parse(JSONObject object) {
		TestDetail data;
		if (object == null) {
			data = null;
		} else {
			data = new TestDetail();
			data.setQother(object.optString("qother"));
			data.setGid(object.optString("gid"));
			data.setContent(object.optString("content"));
			data.setId(object.optString("id"));

			// optJSONArray gives null when "answers" is missing or not an array, so
			// TestAnswer.parse receives null in that case.
			data.setAnswers(TestAnswer.parse(object.optJSONArray("answers")));

		}
		return data;
	}

	public String getQother() {
		return qother;
	}

	public void setQother(String qother) {
		this.qother = qother;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<TestAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<TestAnswer> answers) {
		this.answers = answers;
	}

}
