/*
 * Builds the login response model from one JSON object by handing each sub-object or array to its
 * own type's parse method and storing every result on a single LoginData, next to the config it
 * inherits from Data. getParser wraps the static parse so generic code can build it through the
 * Parser interface.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginData extends Data {
	private static final long serialVersionUID = 1L;
	private UserInfo userinfo;
	private UserRequest userRequest;
	private ArrayList<Album> albums;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public UserRequest getUserRequest() {
		return userRequest;
	}

	public void setUserRequest(UserRequest userRequest) {
		this.userRequest = userRequest;
	}

	public ArrayList<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(ArrayList<Album> albums) {
		this.albums = albums;
	}

	/**
	 * object must be non-null, since keys are read from it directly; a missing "selfinfo" or
	 * "request" key reaches UserInfo.parse or UserRequest.parse as null, and each of those returns
	 * null.
	 */
	public static LoginData parse(JSONObject object) {
		LoginData data = new LoginData();

		data.setConfig(DataConfig.parse(object.optJSONObject("config")));
		data.setUserinfo(UserInfo.parse(object.optJSONObject("selfinfo")));
		data.setUserRequest(UserRequest.parse(object
				.optJSONObject("request")));
		data.setAlbums(Album.parse(object.optJSONArray("albums")));

		return data;
	}

	public static Parser<LoginData> getParser() {
		return new Parser<LoginData>() {
			@Override
			public LoginData parse(JSONObject object) {
				return LoginData.parse(object);
			}
		};

	}

	@Override
	public String toString() {
		return "LoginData [userinfo=" + userinfo + ", userRequest="
				+ userRequest + ", albums=" + albums + "]";
	}

}
