/*
 * Builds Tags from a JSON array of objects, reading the four server fields; isSelected never comes
 * from JSON and starts at 0 until set.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type "1" nature, "2" interest, "3" partner request; color is hex without "#".
 * isSelected is local state.
 */
public class Tag {
	private String id;
	private String tag;
	private String type;
	private String color;
	private int isSelected;

	public static List<Tag> parse(JSONArray array) {
		// A null array gives an empty list, never null.
		ArrayList<Tag> list = new ArrayList<Tag>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array; missing keys become empty strings through optString.
				if (o == null)
					continue;
				Tag tag = new Tag();
				tag.id = o.optString("id");
				tag.tag = o.optString("tag");
				tag.type = o.optString("type");
				tag.color = o.optString("color");
				list.add(tag);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getType() {
		return type;
	}

	public String getColor() {
		return color;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
}
