/*
 * A payment-choice dialog that shows a gem count and a price. A click on the WeChat or Alipay
 * button calls the matching ButtonPayMode method and then closes the dialog.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvelor.aiyo.R;

/**
 * 支付方式的对话框
 */
public class PayModeDialog extends Dialog implements
		android.view.View.OnClickListener {
	protected Context context;
	protected ButtonPayMode payMode;

	protected TextView payModeNumber;
	protected TextView payModeMoney;
	protected Button payModeWeixin;
	protected Button payModeAlipay;

	/**
	 * Handlers supplied by the caller. The dialog only reports which method was picked and starts
	 * no payment itself.
	 */
	public interface ButtonPayMode {
		// 微信支付方式的响应
		public void weiXinPayMode();

		// 支付宝支付方式的响应
		public void aliPayMode();
	}

	public PayModeDialog(Context context, ButtonPayMode buttonPayMode) {
		super(context, R.style.custom_dialog);
		// The layout is set before the view lookups that depend on it.
		setContentView(R.layout.pay_mode_alertdialog);
		this.context = context;
		this.payMode = buttonPayMode;
		payModeNumber = (TextView) findViewById(R.id.pay_mode_number);
		payModeMoney = (TextView) findViewById(R.id.pay_mode_money);
		payModeWeixin = (Button) findViewById(R.id.pay_mode_weixin);
		payModeAlipay = (Button) findViewById(R.id.pay_mode_alipay);
		payModeWeixin.setOnClickListener(this);
		payModeAlipay.setOnClickListener(this);
	}

	/** 设置宝石数量的信息 */
	public void setPayModeNumber(String number) {
		// Both setters take ready-made strings, and no number formatting happens here.
		payModeNumber.setText(number);
	}

	/** 设置支付的金额 */
	public void setPayModeMoney(String money) {
		payModeMoney.setText(money);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// payMode is used without a null check, so the constructor needs a non-null ButtonPayMode.
		case R.id.pay_mode_weixin:
			payMode.weiXinPayMode();
			dismiss();
			break;
		case R.id.pay_mode_alipay:
			payMode.aliPayMode();
			dismiss();
			break;

		default:
			break;
		}
	}

}
