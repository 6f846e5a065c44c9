/*
 * Reads one group talk's header from a JSON object: id, name, picture path, greeting, live flag
 * and status. parse returns null for a null object. Missing strings become empty, and a missing
 * live flag reads as 0.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * status "1" is open, "2" needs an invite code; live 1 shows the lottery icon.
 */
public class GroupTalkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String talkName;
	private String pic;
	private String helloMessage;
	private int live;
	private String status;

	public static GroupTalkInfo parse(JSONObject o) {
		GroupTalkInfo info = null;
		if (o != null) {
			info = new GroupTalkInfo();
			info.id = o.optString("id");
			info.talkName = o.optString("talk_name");
			info.pic = o.optString("pic");
			info.helloMessage = o.optString("hello_message");
			info.live = o.optInt("live");
			// status stays a string, so callers must compare it as text, e.g. against "1" or "2".
			info.status = o.optString("status");
		}
		return info;
	}

	public String getId() {
		return id;
	}

	public String getTalkName() {
		return talkName;
	}

	public String getPic() {
		return pic;
	}

	public String getHelloMessage() {
		return helloMessage;
	}

	public int getLive() {
		return live;
	}

	public String getStatus() {
		return status;
	}
}
