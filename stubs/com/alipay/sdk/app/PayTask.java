// Stand-in for the Alipay payment SDK (com.alipay.sdk.app, not served by any registry): the pay task behind ui.activity.alipay.AliPay.
// No payment can be made here: every order is answered unpaid (resultStatus 4000). Only a test's own call to setPaid(true) makes it answer 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Blocks like the real task; call it off the main thread. Answers in Alipay's result form. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
