package com.renvelor.aiyo.bean;

import org.json.JSONObject;

/**
 * The response envelope {"status", "message", "data"}: status 0 is success, 2 asks to log in
 * again, anything else is a failure whose message is shown. Only a success has its data parsed.
 */
public class Result<T extends Data> {
	private int status;
	private String message;
	private T data;

	public static <T extends Data> Result<T> parse(Parser<T> parser, JSONObject response) {
		Result<T> result = new Result<T>();
		result.status = response.optInt("status");
		result.message = response.optString("message");
		if (result.status == 0)
			result.data = parser.parse(response.optJSONObject("data"));
		return result;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
