/*
 * Wraps the token from a response's config object. parse returns null for a null object, so
 * callers check before reading; a missing token reads as an empty string.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "config" section of a response.
 */
public class DataConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;

	public static DataConfig parse(JSONObject o) {
		DataConfig config = null;
		if (o != null) {
			config = new DataConfig();
			config.token = o.optString("token");
		}
		return config;
	}

	public String getToken() {
		return token;
	}
}
