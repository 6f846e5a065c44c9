package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The sign-up result: the activity status the viewer now has.
 */
public class JoinStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;

	public static JoinStatus parse(JSONObject o) {
		JoinStatus joinStatus = null;
		if (o != null) {
			joinStatus = new JoinStatus();
			joinStatus.status = o.optInt("status");
		}
		return joinStatus;
	}

	public int getStatus() {
		return status;
	}
}
