/*
 * Parses the users who liked something into LikeItem objects holding avatar, nick and uid strings.
 * The array parse delegates each element to the object parse.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeItem implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String avatar;
    private String nick;
    private String uid;
    
    /**
     * Returns null for a null or empty array. The list is created before the loop, so if an
     * exception is thrown midway it is printed and the items parsed so far are still returned.
     */
    public static List<LikeItem> parse(JSONArray joLike) {
        List<LikeItem> items = null;
        try {
            if (joLike != null && joLike.length() != 0) {
                items = new ArrayList<LikeItem>();
                for (int i = 0; i < joLike.length(); i++) {
                    items.add(LikeItem.parse(joLike.optJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
    
    /**
     * Missing keys become empty strings, and a null object gives a null item.
     */
    public static LikeItem parse(JSONObject joLike) {
        LikeItem item = null;
        if (joLike != null) {
            item = new LikeItem();
            item.setAvatar(joLike.optString("avatar"));
            item.setNick(joLike.optString("nick"));
            item.setUid(joLike.optString("uid"));
        }
        return item;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
}
