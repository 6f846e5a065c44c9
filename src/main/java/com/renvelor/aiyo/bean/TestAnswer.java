/*
 * Reads answers from JSON: the array parse runs the object parse on each entry and keeps only the
 * non-null results.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer of a love test; aother explains the result.
 */
public class TestAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String aother;

	public static TestAnswer parse(JSONObject o) {
		// A null object yields null; keys missing from a present object become empty strings.
		TestAnswer answer = null;
		if (o != null) {
			answer = new TestAnswer();
			answer.id = o.optString("id");
			answer.content = o.optString("content");
			answer.aother = o.optString("aother");
		}
		return answer;
	}

	public static ArrayList<TestAnswer> parse(JSONArray array) {
		ArrayList<TestAnswer> list = new ArrayList<TestAnswer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and the object
				// parse passes that null through, so such entries are dropped.
				TestAnswer item = parse(array.optJSONObject(i));
				if (item != null)
					list.add(item);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getAother() {
		return aother;
	}
}
