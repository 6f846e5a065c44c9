/*
 * Wraps an interview list response. The config section becomes the inherited config, the variables
 * array is parsed into a list of InterviewDetail, and count is read alongside.
 */
package com.renvelor.aiyo.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class InterviewListData extends Data {

    private static final long serialVersionUID = 1L;
    
    private ArrayList<InterviewDetail> list;
    private int count;

    public static InterviewListData parse(JSONObject jsonObject) {
        InterviewListData interviewListData = null;
        if (jsonObject != null) {
            interviewListData = new InterviewListData();
            interviewListData.setConfig(DataConfig.parse(jsonObject.optJSONObject("config")));
            interviewListData.setList(InterviewDetail.parse(jsonObject.optJSONArray("variables")));
            // optInt gives 0 when count is missing or not numeric.
            interviewListData.setCount(jsonObject.optInt("count"));
        }
        return interviewListData;
    }
    
    /**
     * Each call creates a new Parser that delegates to the static parse.
     */
    public static Parser<InterviewListData> getParser() {
        return new Parser<InterviewListData>() {
            @Override
            public InterviewListData parse(JSONObject jsonObject) {
                return InterviewListData.parse(jsonObject);
            }
        };
    }

    public ArrayList<InterviewDetail> getList() {
        return list;
    }

    public void setList(ArrayList<InterviewDetail> list) {
        this.list = list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Only the list is printed; count and config are left out.
     */
    @Override
    public String toString() {
        return "InterviewListData{" +
                "list=" + list +
                '}';
    }
}
