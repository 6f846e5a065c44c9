/*
 * Holds one activity's summary fields and builds them from JSON. It can parse a single object or a
 * whole array into a list, and the array form calls the single-object form for each entry.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	/**
	 * dateD and dateT are read with optLong, so a missing or non-numeric value becomes 0.
	 */
	private long dateD;
	private long dateT;
	private String id;
	private String pic;
	/**
	 * pnumber and status are read with optInt and default to 0.
	 */
	private int pnumber;
	private int status;
	private String type;
	private String title;
	private String top;
	private String price;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public long getDateD() {
		return dateD;
	}
	public void setDateD(long dateD) {
		this.dateD = dateD;
	}
	public long getDateT() {
		return dateT;
	}
	public void setDateT(long dateT) {
		this.dateT = dateT;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getPnumber() {
		return pnumber;
	}
	public void setPnumber(int pnumber) {
		this.pnumber = pnumber;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTop() {
		return top;
	}
	public void setTop(String top) {
		this.top = top;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	
	/**
	 * Returns null for a null object. Otherwise every field is set, and missing keys give empty
	 * strings or 0.
	 */
	public static ActivityItem parse(JSONObject json) {
		ActivityItem item=null;
		if (json != null) {
			item=new ActivityItem();
			item.setAddress(json.optString("address"));
			item.setDateD(json.optLong("date_d"));
			item.setDateT(json.optLong("date_t"));
			item.setId(json.optString("id"));
			item.setPic(json.optString("pic"));
			item.setPnumber(json.optInt("pnumber"));
			item.setStatus(json.optInt("status"));
			item.setType(json.optString("type"));
			item.setTitle(json.optString("title"));
			item.setTop(json.optString("top"));
			item.setPrice(json.optString("price"));
		}
		return item;
	}
	
	/**
	 * A null array yields null, not an empty list. Entries that are not objects parse to null and
	 * are skipped, so [obj, "x", obj] gives a list of two items.
	 */
	public static ArrayList<ActivityItem> parse(JSONArray json) {
		ArrayList<ActivityItem> list = null;
		if (json != null) {
			list = new ArrayList<ActivityItem>();
			for (int i = 0; i < json.length(); i++) {
				ActivityItem item = ActivityItem.parse(json.optJSONObject(i));
				if (item != null)
					list.add(item);
			}
		}
		return list;
	}
}
