/*
 * Reads a newly created order from a JSON object: the order id, the amount and the count, all kept
 * as strings. parse returns null for a null object, and missing keys become empty strings.
 */
package com.renvelor.aiyo.bean;

import org.json.JSONObject;

/**
 * A new diamond order: amount in yuan, count in gems.
 */
public class OrderData {
	private String oid;
	private String amount;
	private String count;

	public static OrderData parse(JSONObject o) {
		OrderData order = null;
		if (o != null) {
			order = new OrderData();
			order.oid = o.optString("oid");
			order.amount = o.optString("amount");
			order.count = o.optString("count");
		}
		return order;
	}

	public String getOid() {
		return oid;
	}

	public String getAmount() {
		return amount;
	}

	public String getCount() {
		return count;
	}
}
