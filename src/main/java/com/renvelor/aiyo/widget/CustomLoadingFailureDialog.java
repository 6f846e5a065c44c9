/*
 * A centered dialog showing the load-failure layout. createDialog builds a new one in the
 * CustomProgressDialog style on each call and keeps the latest in a static field.
 */
package com.renvelor.aiyo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.renvelor.aiyo.R;

/**
 * 加载失败的对话框界面
 */
public class CustomLoadingFailureDialog extends Dialog {

	/**
	 * Replaced on every createDialog call, and it holds the last dialog together with its context.
	 */
	private static CustomLoadingFailureDialog customDialog = null;
	private Context context = null;

	/**
	 * Only this constructor stores the context. The themed one that createDialog uses leaves it
	 * null.
	 */
	public CustomLoadingFailureDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomLoadingFailureDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomLoadingFailureDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static CustomLoadingFailureDialog createDialog(Context context) {
		customDialog = new CustomLoadingFailureDialog(context,
				R.style.CustomProgressDialog);
		customDialog.setContentView(R.layout.loading_failure_dialog);
		// Centers the window by changing its layout attributes.
		customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (customDialog == null) {
			return;
		}

	}
}
