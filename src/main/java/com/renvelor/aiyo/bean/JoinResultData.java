/*
 * Wraps the response to a join request, pairing the inherited config with a JoinStatus parsed from
 * the variables object.
 */
package com.renvelor.aiyo.bean;

import org.json.JSONObject;

public class JoinResultData extends Data {
    
    private static final long serialVersionUID = 1L;
    
    private JoinStatus status;

    public JoinStatus getStatus() {
        return status;
    }

    public void setStatus(JoinStatus status) {
        this.status = status;
    }
    
    /**
     * Returns null for a null object. Otherwise each section goes to its own parser, which
     * receives null when that section is missing.
     */
    public static JoinResultData parse(JSONObject jsonObject) {
        JoinResultData joinResultData = null;
        if (jsonObject != null) {
            joinResultData = new JoinResultData();
            joinResultData.setConfig(DataConfig.parse(jsonObject.optJSONObject("config")));
            joinResultData.setStatus(JoinStatus.parse(jsonObject.optJSONObject("variables")));
        }
        return joinResultData;
    }
    
    public static Parser<JoinResultData> getParser() {
        return new Parser<JoinResultData>() {
            @Override
            public JoinResultData parse(JSONObject jsonObject) {
                return JoinResultData.parse(jsonObject);
            }
        };
    }
}
