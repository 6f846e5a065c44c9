/*
 * Parses chat messages from JSON and, as a side effect of parsing each one, stores it as a Message
 * row through the app's shared database utility. The list parse delegates to the single parse, so
 * every parsed message is saved in list order. A database failure is printed and does not stop
 * parsing.
 */
package com.renvelor.aiyo.bean;

import com.renvelor.aiyo.ui.AppContext;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTalkMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String talkId;
	private String content;
	private String uid;
	private String id;
	private String time;
	private String nick;
	private String avatar;
	
	/**
	 * Returns null for a null or empty array. Otherwise it gives one entry per element, with null
	 * where an element is not an object.
	 */
	public static List<GroupTalkMessage> parse(JSONArray jsonArray) {
		List<GroupTalkMessage> talkMessageList = null;
		if (jsonArray != null && jsonArray.length() != 0) {
			talkMessageList = new ArrayList<GroupTalkMessage>();
			for (int i = 0; i < jsonArray.length(); i++) 
				talkMessageList.add(GroupTalkMessage.parse(jsonArray.optJSONObject(i)));
		}
		return talkMessageList;
	}
	
	public static GroupTalkMessage parse(JSONObject jsonObject) {
		GroupTalkMessage talkMessage = null;
		if (jsonObject != null) {
			talkMessage = new GroupTalkMessage();
			talkMessage.setTalkId(jsonObject.optString("talk_id"));
			talkMessage.setContent(jsonObject.optString("content"));
			talkMessage.setUid(jsonObject.optString("uid"));
			talkMessage.setId(jsonObject.optString("id"));
			talkMessage.setTime(jsonObject.optString("time"));
			talkMessage.setNick(jsonObject.optString("nick"));
			talkMessage.setAvatar(jsonObject.optString("avatar"));
			saveToDatabase(talkMessage);
		}
		return talkMessage;
	}
	
	/**
	 * Reads the current user from the serialized user_info.data object, so that object must
	 * already be stored before any message is parsed. Flag is 1 when the sender's uid equals the
	 * current user's uid and 2 otherwise; for example, a message with uid 7 read by user 7 gets
	 * flag 1. The current uid is also stored as mineId on every row.
	 */
	private static void saveToDatabase(GroupTalkMessage talkMessage) {
		Message message = new Message();
		UserInfo userInfo = (UserInfo)AppContext.getInstance().readObject("user_info.data");
		message.setContent(talkMessage.getContent());
		message.setFlag(userInfo.getUid().equals(talkMessage.getUid()) ? 1 : 2);
		message.setHead(talkMessage.getAvatar());
		message.setMesId(talkMessage.getId());
		message.setMineId(userInfo.getUid());
		message.setNick(talkMessage.getNick());
		message.setTime(talkMessage.getTime());
		message.setUid(talkMessage.getUid());
		message.setTalkId(talkMessage.getTalkId());
		// DbException is caught here so one failed save does not abort the rest of the list.
		try {
			AppContext.dbUtils.save(message);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public String getTalkId() {
		return talkId;
	}
	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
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
