/*
 * A two-button confirm dialog in the app's custom style. The constructor inflates the layout and
 * binds the title, message and both buttons. The setters change their text and backgrounds, and
 * each button click calls the matching ButtonRespond method before closing the dialog.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvelor.aiyo.R;

/**
 * 我的对话框
 */
public class CustomDialog extends Dialog implements
		android.view.View.OnClickListener {
	protected Context context;
	protected ButtonRespond res;

	protected TextView tv_title;
	protected TextView tv_message;
	protected Button btnPos;
	protected Button btnNeg;

	/**
	 * Callbacks supplied by the caller. Each one runs before the dialog is dismissed.
	 */
	public interface ButtonRespond {
		// 正按钮的响应
		public void respondPosButton();
		// 负按钮的响应
		public void respondNegButton();
	}

	public CustomDialog(Context context, ButtonRespond res) {
		super(context, R.style.custom_dialog);
		// The layout has to be set before the findViewById lookups below, which search it.
		setContentView(R.layout.home_alertdialog);
		this.context = context;
		this.res = res;
		tv_title = (TextView) findViewById(R.id.alertdialog_title);
		tv_message = (TextView) findViewById(R.id.alertdialog_message);
		btnPos = (Button) findViewById(R.id.alertdialog_bt_pos);
		btnPos.setOnClickListener(this);
		btnNeg = (Button) findViewById(R.id.alertdialog_bt_neg);
		btnNeg.setOnClickListener(this);
	}

	/** 设置对话框标题 */
	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle to write into the layout's own title view instead of the
		// window title.
		tv_title.setText(title);
	}

	/** 设置对话框内容 */
	public void setMessage(CharSequence message) {
		tv_message.setText(message);
	}

	/** 正面按钮 */
	public void setPosButtonText(CharSequence btnText) {
		btnPos.setText(btnText);
	}

	/** 反面按钮 */
	public void setNegButtonText(CharSequence btnText) {
		btnNeg.setText(btnText);
	}

	/** 设置正负按钮的背景图片 */
	public void setPosButtonBackgroundImage(int resId) {

		btnPos.setBackgroundResource(resId);
	}

	public void setNegButtonBackgroundImage(int resId) {

		btnNeg.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// res is called without a null check, so the constructor needs a non-null ButtonRespond.
		case R.id.alertdialog_bt_pos:
			res.respondPosButton();
			dismiss();
			break;
		case R.id.alertdialog_bt_neg:
			res.respondNegButton();
			dismiss();
			break;

		default:
			break;
		}
	}

}
