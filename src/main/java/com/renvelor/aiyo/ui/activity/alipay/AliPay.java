package com.renvelor.aiyo.ui.activity.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.renvelor.aiyo.ui.activity.PayAccountActivity;
import com.renvelor.aiyo.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays an order with Alipay: builds and signs the order, runs Alipay's pay task off the main thread
 * and tells the result; a paid order posts the bought package. Gems are credited by the server once Alipay confirms
 * the payment to it.
 */
public class AliPay {

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";
	public static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	private Activity activity;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AliPay(Activity activity) {
		this.activity = activity;
	}

	public void pay(String outTradeNo, String subject, String body, String price) {
		String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"&notify_url=\""
				+ NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		final String payInfo = orderInfo + "&sign=\"" + sign(orderInfo) + "\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	/** 9000 paid, 8000 waiting for Alipay's confirmation, anything else not paid. */
	private void showResult(String result) {
		String msg;
		if (result.contains("resultStatus={9000}")) {
			msg = "支付成功";
		} else if (result.contains("resultStatus={8000}")) {
			msg = "支付结果确认中";
		} else {
			msg = "支付失败";
		}
		UIHelper.makeDefaultToast(activity, msg, false);
		// The bought package, for UserAccountActivity's "您已成功购买N颗宝石".
		if (result.contains("resultStatus={9000}")) {
			EventBus.getDefault().post(((PayAccountActivity) activity).getItem());
		}
	}

	/** RSA-SHA1 of the order with the merchant key, URL-encoded; empty without a valid key. */
	private static String sign(String content) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
			signature.update(content.getBytes("UTF-8"));
			return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
