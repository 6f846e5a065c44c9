/*
 * Parses one home list entry into either a content item or a user item, depending on whether its
 * key value is 0. Content items copy their display fields. For type 0 with a number from 0 to 4,
 * they also get a fixed background colour chosen by that number. User items keep only their type
 * and a HomeDataUser parsed from the same object.
 */
package com.renvelor.aiyo.bean;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeDataItem implements Serializable {

    /**
     * 首页列表bean
     */

    private static final long serialVersionUID = 1L;
    private String avatar;
    private String pic;
    private String text;
    private int key;
    private int type;
    private String rule_name;
    private String bgColor;
    private HomeDataUser dataUser;
    private HomeAd homeAd;


    /**
     * Returns null for a null object. In the user branch, key is not copied, so getKey returns 0
     * for such items even though their JSON key was nonzero.
     */
    public static HomeDataItem parse(Context context, JSONObject jsonObject, int number) {
        HomeDataItem homeDataItem = null;
        if (jsonObject != null) {
            homeDataItem = new HomeDataItem();
            if (jsonObject.optInt("key") == 0) {
                /* key = 0 时解析item内容 */
                homeDataItem.setAvatar(jsonObject.optString("avatar"));
                homeDataItem.setPic(jsonObject.optString("pic"));
                homeDataItem.setKey(jsonObject.optInt("key"));
                homeDataItem.setRule_name(jsonObject.optString("rule_name"));
                homeDataItem.setText(jsonObject.optString("text"));
                homeDataItem.setType(jsonObject.optInt("type"));
                // A negative number, as HomeData passes for items that are not type 0, skips the
                // colour and leaves bgColor null.
                if (jsonObject.optInt("type") == 0 && number >= 0) {
                    setBgColorAndBtnBg(homeDataItem, number);
                }
            } else {
                // key值不为0时解析用户数据
                homeDataItem.setType(jsonObject.optInt("type"));
                homeDataItem.setDataUser(HomeDataUser.parse(jsonObject));
            }
        }
        return homeDataItem;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public int getKey() {
        return key;
    }
    public void setKey(int key) {
        this.key = key;
    }
    public String getRule_name() {
        return rule_name;
    }
    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }
    public String getBgColor() {
        return bgColor;
    }
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    public HomeDataUser getDataUser() {
        return dataUser;
    }
    public void setDataUser(HomeDataUser dataUser) {
        this.dataUser = dataUser;
    }
    public HomeAd getHomeAd() {
        return homeAd;
    }
    public void setHomeAd(HomeAd homeAd) {
        this.homeAd = homeAd;
    }

    /** 根据0-4设置不同的背景 */
    private static void setBgColorAndBtnBg(HomeDataItem homeDataItem, int number) {
        // Maps 0 to 4 onto five fixed hex colours, so number 2 gives #74aadd. Any other number
        // leaves bgColor unchanged. Only the background colour is set here.
        switch (number) {
            case 0:
                homeDataItem.setBgColor("#efa375");
                break;
            case 1:
                homeDataItem.setBgColor("#ed887a");
                break;
            case 2:
                homeDataItem.setBgColor("#74aadd");
                break;
            case 3:
                homeDataItem.setBgColor("#49ad8f");
                break;
            case 4:
                homeDataItem.setBgColor("#8292e3");
                break;

            default:
                break;
        }
    }
}
