/*
 * Reads purchase records from a JSON array into a list of text and time pairs, in array order.
 * Elements that are not objects are skipped, and missing keys become empty strings. A null array
 * gives an empty list rather than null.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseData {
	private String txt;
	private String time;

	public static List<PurchaseData> parse(JSONArray array) {
		ArrayList<PurchaseData> list = new ArrayList<PurchaseData>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				PurchaseData data = new PurchaseData();
				data.txt = o.optString("txt");
				data.time = o.optString("time");
				list.add(data);
			}
		}
		return list;
	}

	public String getTxt() {
		return txt;
	}

	public String getTime() {
		return time;
	}
}
