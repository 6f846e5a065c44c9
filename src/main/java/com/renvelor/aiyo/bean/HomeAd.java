/*
 * Reads ads from a JSON array into a list in array order, skipping elements that are not objects.
 * The JSON key "class" is a Java keyword, so its value is kept in clazz. Numeric type and top
 * default to 0 when absent, and string fields become empty. Setters for clazz, url, id and pic let
 * an ad be built or changed by hand.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A banner or feed ad. Class "web" opens url, any other class opens id.
 * In cell_ads, type is the home row type (6) and top the index the ad is inserted at.
 */
public class HomeAd implements Serializable {
	private static final long serialVersionUID = 1L;
	private String clazz;
	private String url;
	private String id;
	private String pic;
	private String title;
	private String content;
	private int type;
	private int top;

	public static ArrayList<HomeAd> parse(JSONArray array) {
		ArrayList<HomeAd> list = new ArrayList<HomeAd>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				HomeAd ad = new HomeAd();
				ad.clazz = o.optString("class");
				ad.url = o.optString("url");
				ad.id = o.optString("id");
				ad.pic = o.optString("pic");
				ad.title = o.optString("title");
				ad.content = o.optString("content");
				ad.type = o.optInt("type");
				// A missing top reads as 0, which as an insert index means the first position.
				ad.top = o.optInt("top");
				list.add(ad);
			}
		}
		return list;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getTop() {
		return top;
	}
}
