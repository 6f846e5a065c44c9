/*
 * Contract for turning a JSONObject into some Data subtype, as LoginData.getParser returns.
 */
package com.renvelor.aiyo.bean;

import org.json.JSONObject;

public interface Parser<T extends Data> {

	T parse(JSONObject object);

}
