package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A tile of the discover grid; isReaded is local state, 0 showing the red dot.
 */
public class FindItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String type;
	private String photo;
	private int isReaded;

	public static FindItem parse(JSONObject o, FindItem old) {
		FindItem item = null;
		if (o != null) {
			item = new FindItem();
			// The read flag carries over only while the item's content is unchanged.
			if (old != null && old.getContent().equals(o.optString("content")))
				item.isReaded = old.getIsReaded();
			item.title = o.optString("title");
			item.content = o.optString("content");
			item.type = o.optString("type");
			item.photo = o.optString("photo");
		}
		return item;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getPhoto() {
		return photo;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}
}
