/*
 * Turns the JSON reply for one activity's detail page into a Data object. parse reads config and
 * comments from the top level and all other fields from the nested variables object. It hands
 * nested pieces to the ActivityItem, Album and GroupTalkInfo parsers. getParser wraps parse so
 * that generic code can call it through the Parser interface.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Config is inherited from Data and set through setConfig in parse.
 */
public class ActivityDetailData extends Data {
	private static final long serialVersionUID = 1L;
	/**
	 * 最新评论
	 */
	private List<ActivityComment> commentList;
	private ActivityItem activityItem;
	private String lotteryWap;
	private String content;
	private String price;
	private String needKgs;
	private String weixin;
	private String name;
	private String mobile;
	private String icc;
	private ArrayList<Album> albums;
	private GroupTalkInfo talk;
	private ArrayList<String> topPicList;
	
	public ActivityItem getActivityItem() {
		return activityItem;
	}

	public void setActivityItem(ActivityItem activityItem) {
		this.activityItem = activityItem;
	}

	public ArrayList<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(ArrayList<Album> albums) {
		this.albums = albums;
	}

	public ArrayList<String> getTopPicList() {
		return topPicList;
	}

	public void setTopPicList(ArrayList<String> topPicList) {
		this.topPicList = topPicList;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLotteryWap() {
		return lotteryWap;
	}

	public void setLotteryWap(String lotteryWap) {
		this.lotteryWap = lotteryWap;
	}

	public GroupTalkInfo getTalk() {
		return talk;
	}

	public void setTalk(GroupTalkInfo talk) {
		this.talk = talk;
	}

	public String getNeedKgs() {
		return needKgs;
	}

	public void setNeedKgs(String needKgs) {
		this.needKgs = needKgs;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcc() {
		return icc;
	}

	public void setIcc(String icc) {
		this.icc = icc;
	}

	public List<ActivityComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<ActivityComment> commentList) {
		this.commentList = commentList;
	}

	public static ActivityDetailData parse(JSONObject json) {
		ActivityDetailData data = null;
		// A null reply yields null rather than an empty object, so callers must check the result.
		if (json != null) {
			data = new ActivityDetailData();
			// The variables object must be present. ActivityItem.parse accepts null, but the
			// optString calls below dereference jobj directly and would throw a
			// NullPointerException.
			JSONObject jobj = json.optJSONObject("variables");
			data.setConfig(DataConfig.parse(json.optJSONObject("config")));
			// Comments are read from the top level of the reply, not from variables.
			data.setCommentList(ActivityComment.parse(json
					.optJSONArray("comments")));
			data.setActivityItem(ActivityItem.parse(jobj));
			// optString yields an empty string for a missing key, so these text fields are never
			// null after parse.
			data.setLotteryWap(jobj.optString("lottery_wap"));
			data.setContent(jobj.optString("content"));
			data.setPrice(jobj.optString("price"));
			data.setNeedKgs(jobj.optString("need_kgs"));
			data.setWeixin(jobj.optString("weixin"));
			data.setName(jobj.optString("name"));
			data.setMobile(jobj.optString("mobile"));
			data.setIcc(jobj.optString("icc"));
			data.setAlbums(Album.parse(jobj.optJSONArray("album")));
			data.setTalk(GroupTalkInfo.parse(jobj.optJSONObject("talk")));
			JSONArray topPicArray=jobj.optJSONArray("now_top_pics");
			// topPicList stays null when now_top_pics is absent, but becomes an empty list when
			// the array is empty.
			if (topPicArray!=null) {
				data.topPicList=new ArrayList<String>();
				
				for (int i = 0; i < topPicArray.length(); i++) {
					data.topPicList.add(topPicArray.optString(i));
				}
			}
		}
		return data;
	}

	/**
	 * Returns a new anonymous Parser on each call, which keeps no state and only forwards to the
	 * static parse.
	 */
	public static Parser<ActivityDetailData> getParser() {
		return new Parser<ActivityDetailData>() {

			@Override
			public ActivityDetailData parse(JSONObject json) {
				return ActivityDetailData.parse(json);
			}
		};
	}
}
