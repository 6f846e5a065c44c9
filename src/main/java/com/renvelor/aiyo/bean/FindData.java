/*
 * Builds the discover screen model from a response object. Each entry of the main array becomes a
 * FindItem, and each entry of the top array becomes a HomeAd banner. A previously loaded FindData
 * can be passed in, so that items at the same positions are parsed against their earlier versions.
 * Both lists are created empty up front, so a parsed FindData has non-null lists even when either
 * array is missing.
 */
package com.renvelor.aiyo.bean;

import com.renvelor.aiyo.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindData implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private List<HomeAd> homeAds;
    private List<FindItem> findItems;
    
    /**
     * Returns null only for a null object. Old items are matched by position. An old item is
     * handed to FindItem.parse only when the old list has exactly as many entries as the new main
     * array and that old item's content is not empty; in every other case null is passed. For
     * example, with three old items and three new ones, new item 1 is paired with old item 1
     * unless that old item's content is empty.
     */
    public static FindData parse(JSONObject jsonObject, FindData oldFindData) {
        FindData findData = null;
        if (jsonObject != null) {
            findData = new FindData();
            findData.setHomeAds(new ArrayList<HomeAd>());
            findData.setFindItems(new ArrayList<FindItem>());
            /*
                            发现 --- 全局
             */
            JSONArray itemJsonArray = jsonObject.optJSONArray("main");
            if (itemJsonArray != null && itemJsonArray.length() != 0) {
                for (int i = 0; i < itemJsonArray.length(); i++) {
                    if (oldFindData != null) {
                        if (oldFindData.getFindItems().size() == itemJsonArray.length()) {
                            if (StringUtils.isEmpty(oldFindData.getFindItems().get(i).getContent())) {
                                findData.getFindItems().add(FindItem.parse(itemJsonArray.optJSONObject(i), null));
                            } else {
                                findData.getFindItems().add(FindItem.parse(itemJsonArray.optJSONObject(i), oldFindData.getFindItems().get(i)));
                            }
                        } else {
                            findData.getFindItems().add(FindItem.parse(itemJsonArray.optJSONObject(i), null));
                        }
                    } else {
                        findData.getFindItems().add(FindItem.parse(itemJsonArray.optJSONObject(i), null));
                    }
                }
            }
            /*
                            话题 --- 全局
             */
            JSONArray topJsonArray = jsonObject.optJSONArray("top");
            if (topJsonArray != null && topJsonArray.length() != 0) {
                for (int i = 0; i < topJsonArray.length(); i++) {
                    HomeAd homeAd = new HomeAd();
                    homeAd.setPic(topJsonArray.optJSONObject(i).optString("square_toppic"));
                    String clazz = topJsonArray.optJSONObject(i).optString("square_toppic_class");
                    homeAd.setClazz(clazz);
                    String target = topJsonArray.optJSONObject(i).optString("square_toppic_target");
                    // Only the class value web stores the target as a URL. Every other value,
                    // including the empty string from a missing key, stores it as an id.
                    if (clazz.equals("web")) {
                        homeAd.setUrl(target);
                    } else {
                        homeAd.setId(target);
                    }
                    findData.getHomeAds().add(homeAd);
                }
            }
        }
        return findData;
    }

    public List<HomeAd> getHomeAds() {
        return homeAds;
    }

    public void setHomeAds(List<HomeAd> homeAds) {
        this.homeAds = homeAds;
    }

    public List<FindItem> getFindItems() {
        return findItems;
    }

    public void setFindItems(List<FindItem> findItems) {
        this.findItems = findItems;
    }
    
}
