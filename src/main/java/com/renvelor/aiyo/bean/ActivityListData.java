/*
 * Parses one page of an activity list reply into its config, the activity array and a count.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityListData extends Data {
	private static final long serialVersionUID = 1L;

	private int count;
	private ArrayList<ActivityItem> list = null;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ActivityItem> getList() {
		return list;
	}

	public void setList(ArrayList<ActivityItem> list) {
		this.list = list;
	}

	public static ActivityListData parse(JSONObject json) {
		ActivityListData data = null;

		if (json != null) {
			data = new ActivityListData();
			data.setConfig(DataConfig.parse(json.optJSONObject("config")));
			// Here variables is an array of activity objects, unlike the single object in the
			// detail reply. A missing array leaves the list null.
			data.setList(ActivityItem.parse(json.optJSONArray("variables")));
			// count comes from its own key and is not derived from the list size; it is 0 when
			// absent.
			data.setCount(json.optInt("count"));
		}

		return data;
	}
	public static Parser<ActivityListData> getParser() {
		return new Parser<ActivityListData>() {

			@Override
			public ActivityListData parse(JSONObject json) {

				return ActivityListData.parse(json);

			}
		};
	}
}
