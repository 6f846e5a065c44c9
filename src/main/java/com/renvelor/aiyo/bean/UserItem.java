/*
 * Holds a chat partner's uid, nick and avatar, filled through setters with no checks, so each
 * stays null until set.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

/**
 * The chat partner handed to ChatActivity.
 */
public class UserItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String nick;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
