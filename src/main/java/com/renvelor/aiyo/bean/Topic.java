/*
 * Reads topics from JSON the same way as the other beans: the array parse calls the object parse
 * for each entry and drops the null results.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A discussion topic; content may be HTML and comment counts the comments.
 */
public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String pic;
	private String time;
	private int comment;

	public static Topic parse(JSONObject o) {
		// A null object yields null rather than an empty Topic.
		Topic topic = null;
		if (o != null) {
			topic = new Topic();
			topic.id = o.optString("id");
			topic.title = o.optString("title");
			topic.content = o.optString("content");
			topic.pic = o.optString("pic");
			topic.time = o.optString("time");
			// optInt gives 0 when the key is missing or not a number, so such a topic shows zero
			// comments.
			topic.comment = o.optInt("comment");
		}
		return topic;
	}

	public static List<Topic> parse(JSONArray array) {
		// Never null: a null array gives an empty list.
		ArrayList<Topic> list = new ArrayList<Topic>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Topic item = parse(array.optJSONObject(i));
				if (item != null)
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

	public String getTime() {
		return time;
	}

	public int getComment() {
		return comment;
	}
}
