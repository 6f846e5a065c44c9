/*
 * Builds a full request address by putting a fixed server root in front of a relative path.
 */
package com.renvelor.aiyo.api;

public class UrlManager {
	public static String getHttpRootUrl() {
		return "http://api.dating.example//";
	}

	public static String getHttpUrl(String function) {
		return getHttpRootUrl() + function;
	}
}
