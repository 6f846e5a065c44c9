/*
 * Wraps one interview detail response: the config section goes into the inherited config field,
 * and the variables object is parsed as an InterviewDetail.
 */
package com.renvelor.aiyo.bean;

import org.json.JSONObject;

public class InterviewDetailData extends Data {

    private static final long serialVersionUID = 1L;
    
    private InterviewDetail detail;

    public static InterviewDetailData parse(JSONObject jsonObject) {
        InterviewDetailData interviewDetailData = null;
        if (jsonObject != null) {
            interviewDetailData = new InterviewDetailData();
            interviewDetailData.setConfig(DataConfig.parse(jsonObject.optJSONObject("config")));
            interviewDetailData.setDetail(InterviewDetail.parse(jsonObject.optJSONObject("variables")));
        }
        return interviewDetailData;
    }
    
    /**
     * Returns a new anonymous Parser on each call that simply delegates to parse, for code that
     * takes a Parser rather than calling the static method.
     */
    public static Parser<InterviewDetailData> getParser() {
        return new Parser<InterviewDetailData>() {
            @Override
            public InterviewDetailData parse(JSONObject jsonObject) {
                return InterviewDetailData.parse(jsonObject);
            }
        };
    }

    public InterviewDetail getDetail() {
        return detail;
    }

    public void setDetail(InterviewDetail detail) {
        this.detail = detail;
    }
    
}
