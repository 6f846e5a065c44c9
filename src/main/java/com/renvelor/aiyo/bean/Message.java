/*
 * Chat message model stored as a row of the "Message" table through the xUtils column annotations,
 * and built from JSON by parse. parse fills only content, mesId, time, target, a fixed flag and
 * the caller-supplied mineId; head, uid, nick, talkId and status keep their defaults, null or 0,
 * until something else sets them.
 */
package com.renvelor.aiyo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 聊天信息体
 */
@Table(name = "Message")
public class Message extends EntityBase implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 聊天的内容
	 */
	@Column(column = "content")
	private String content;
	@Column(column = "mesId")
	private String mesId;
	@Column(column = "time")
	private String time;

	@Column(column = "flag")
	private int flag;
	@Column(column = "head")
	private String head;
	@Column(column = "uid")
	private String uid;
	@Column(column = "nick")
	private String nick;

	@Column(column = "mineId")
	private String mineId;
	@Column(column = "target")
	private String target;
	@Column(column = "talkId")
	private String talkId;
	@Column(column = "status")
	private int status;

	/**
	 * Explicit no-argument constructor, used by parse and needed by anything that creates
	 * instances by reflection.
	 */
	public Message() {

	}

	/**
	 * me is stored as mineId and is never read from the JSON, so one payload parsed for two
	 * accounts yields a message owned by each; the JSON "id" key, not "mesId", goes to mesId.
	 */
	public static Message parse(JSONObject object,String me) {
		Message data;
		if (object == null) {
			data = null;
		} else {
			data = new Message();
			data.setContent(object.optString("content"));
			data.setMesId(object.optString("id"));
			data.setTime(object.optString("time"));

			// Every message built here gets flag 2 whatever the JSON holds; any other flag value
			// can only come from a setter call or a stored row.
			data.setFlag(2);
			data.setMineId(me);
			data.setTarget(object.optString("target"));
		}
		return data;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMesId() {
		return mesId;
	}

	public void setMesId(String mesId) {
		this.mesId = mesId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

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

	public String getMineId() {
		return mineId;
	}

	public void setMineId(String mineId) {
		this.mineId = mineId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTalkId() {
		return talkId;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
