/*
 * Turns comment JSON from the server into Comment objects, one per array element. Each field is
 * copied as a string. Only the first element of a list can be marked hot or new, and only when the
 * caller asks for it. The array parse hands each element to the object parse, which fills every
 * field through its setter.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {
    private String fid;
    private String uid;
    private String needopen;
    private String status;
    private String pointed;
    private String avatar;
    private String content;
    private String id;
    private String point;
    private String f_content;
    private String time;
    private String f_nick;
    private String nick;
    private String f_uid;
    private String tid;
    /**
     * Both flags start false and are set only by parse. A Comment built directly keeps them false
     * unless the setters are called.
     */
    private boolean isHot = false;
    private boolean isNew = false;
    private String pic;
    
	/**
	 * Returns null for a null array and an empty list for an empty one. Only index 0 can carry
	 * flags. With hasHot, it gets isHot true and isNew equal to hasNew. With only hasNew, it gets
	 * isHot false and isNew true. Every later element gets both false. For example, hasHot=false
	 * and hasNew=true on three elements give flags (false,true), (false,false), (false,false).
	 */
	public static List<Comment> parse(JSONArray jsonArray, boolean hasHot, boolean hasNew) {
		List<Comment> comments = null;
		if (jsonArray != null) {
			comments = new ArrayList<Comment>();
			if (jsonArray != null && jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// This branch is tested first, so when both flags are set the first element is
					// marked hot and, through hasNew, new as well.
					if (hasHot && i == 0) {
						comments.add(Comment.parse(jsonArray.optJSONObject(i), true, hasNew));
						continue;
					}
					if (hasNew && i == 0) {
						comments.add(Comment.parse(jsonArray.optJSONObject(i), hasHot, true));
						continue;
					}
						// optJSONObject yields null for an element that is not an object, and the
						// object parse then returns null. So the list may hold null entries at
						// those positions.
						comments.add(Comment.parse(jsonArray.optJSONObject(i), false, false));
				}
			}
		}
		return comments;
	}
    
    /**
     * Missing keys become empty strings through optString, never null, so callers can compare
     * these fields without null checks. A null object gives a null Comment.
     */
    public static Comment parse(JSONObject jsonObject, boolean isHot, boolean isNew) {
        Comment comment = null;
        if (jsonObject != null) {
            comment = new Comment();
            comment.setFid(jsonObject.optString("fid"));
            comment.setUid(jsonObject.optString("uid"));
            comment.setNeedopen(jsonObject.optString("needopen"));
            comment.setStatus(jsonObject.optString("status"));
            comment.setPointed(jsonObject.optString("pointed"));
            comment.setAvatar(jsonObject.optString("avatar"));
            comment.setContent(jsonObject.optString("content"));
            comment.setId(jsonObject.optString("id"));
            comment.setPoint(jsonObject.optString("point"));
            comment.setF_content(jsonObject.optString("f_content"));
            comment.setTime(jsonObject.optString("time"));
            comment.setF_nick(jsonObject.optString("f_nick"));
            comment.setNick(jsonObject.optString("nick"));
            comment.setF_uid(jsonObject.optString("f_uid"));
            comment.setTid(jsonObject.optString("tid"));
            comment.setIsHot(isHot);
            comment.setIsNew(isNew);
        }
        return comment;
    }
    
    public String getPointed() {
        return pointed;
    }
    public void setPointed(String pointed) {
        this.pointed = pointed;
    }
    public String getFid() {
        return fid;
    }
    public void setFid(String fid) {
        this.fid = fid;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getNeedopen() {
        return needopen;
    }
    public void setNeedopen(String needopen) {
        this.needopen = needopen;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPoint() {
        return point;
    }
    public void setPoint(String point) {
        this.point = point;
    }
    public String getF_content() {
        return f_content;
    }
    public void setF_content(String f_content) {
        this.f_content = f_content;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getF_nick() {
        return f_nick;
    }
    public void setF_nick(String f_nick) {
        this.f_nick = f_nick;
    }
    public String getNick() {
        return nick;
    }
    public void setNick(String nick) {
        this.nick = nick;
    }
    public String getF_uid() {
        return f_uid;
    }
    public void setF_uid(String f_uid) {
        this.f_uid = f_uid;
    }
    public String getTid() {
        return tid;
    }
    public void setTid(String tid) {
        this.tid = tid;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
