/*
 * Reads album pictures from a JSON array into pairs of id and pic, with missing keys as empty
 * strings. pic is the server path that AlbumPagerAdapter loads for each page.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A null or empty array gives an empty list; non-object elements are skipped.
 */
public class Album implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String pic;

	/**
	 * Elements keep their array order, and each one becomes a new Album.
	 */
	public static ArrayList<Album> parse(JSONArray array) {
		ArrayList<Album> list = new ArrayList<Album>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null)
					continue;
				Album album = new Album();
				album.id = o.optString("id");
				album.pic = o.optString("pic");
				list.add(album);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}
}
