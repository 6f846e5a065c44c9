/*
 * Pairs one conversation's info with its messages. Both are built from array entries that each
 * hold a talk_info object and a mes array. The messages are parsed through GroupTalkMessage.parse,
 * which also writes each message to the local database.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTalk implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private GroupTalkInfo talkInfo;
	private List<GroupTalkMessage> talkMessageList;
	
	/**
	 * Returns null, not an empty list, when the array is null or empty.
	 */
	public static List<GroupTalk> parse(JSONArray jsonArray) {
		List<GroupTalk> groupTalks = null;
		if (jsonArray != null && jsonArray.length() != 0) {
			groupTalks = new ArrayList<GroupTalk>();
			for (int i = 0; i < jsonArray.length(); i++) {
				groupTalks.add(GroupTalk.parse(jsonArray.optJSONObject(i).optJSONObject("talk_info"), jsonArray.optJSONObject(i).optJSONArray("mes")));
			}
		}
		return groupTalks;
	}
	
	/**
	 * Always returns a new GroupTalk, even if both arguments are null; its parts may then be null.
	 */
	public static GroupTalk parse(JSONObject joTalkInfo, JSONArray jaMes) {
		GroupTalk groupTalk = new GroupTalk();
		groupTalk.setTalkInfo(GroupTalkInfo.parse(joTalkInfo));
		groupTalk.setTalkMessageList(GroupTalkMessage.parse(jaMes));
		return groupTalk;
	}
	
	public GroupTalkInfo getTalkInfo() {
		return talkInfo;
	}
	public void setTalkInfo(GroupTalkInfo talkInfo) {
		this.talkInfo = talkInfo;
	}
	public List<GroupTalkMessage> getTalkMessageList() {
		return talkMessageList;
	}
	public void setTalkMessageList(List<GroupTalkMessage> talkMessageList) {
		this.talkMessageList = talkMessageList;
	}
	
}
