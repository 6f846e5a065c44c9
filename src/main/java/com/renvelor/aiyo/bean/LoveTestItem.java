/*
 * Reads love tests from a JSON array in order, skipping elements that are not objects. Strings
 * default to empty and ifdo defaults to 0, so a test without the flag counts as not done. setIfdo
 * lets the flag change locally without parsing again.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ifdo 1 means the user has done the test.
 */
public class LoveTestItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String pic;
	private int ifdo;

	public static ArrayList<LoveTestItem> parse(JSONArray array) {
		ArrayList<LoveTestItem> list = new ArrayList<LoveTestItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				LoveTestItem item = new LoveTestItem();
				item.id = o.optString("id");
				item.title = o.optString("title");
				item.content = o.optString("content");
				item.pic = o.optString("pic");
				// optInt also accepts a numeric string, so "1" counts as done.
				item.ifdo = o.optInt("ifdo");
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

	public String getContent() {
		return content;
	}

	public String getPic() {
		return pic;
	}

	public int getIfdo() {
		return ifdo;
	}

	public void setIfdo(int ifdo) {
		this.ifdo = ifdo;
	}
}
