/*
 * Parses a JSON response with the given Parser into a Result and hands its data to doSuccess on
 * status 0. Status 2 opens login and finishes the calling screen, so the context must be an
 * Activity. Other statuses, parse errors and HTTP failures go to doFailure with a message, which
 * by default is shown as a toast. onRequestEnd is scheduled 800 ms after every response, before
 * any branch runs, so it follows success and failure alike.
 */
package com.renvelor.aiyo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.bean.Data;
import com.renvelor.aiyo.bean.Parser;
import com.renvelor.aiyo.bean.Result;
import com.renvelor.aiyo.ui.activity.LoginActivity;
import com.renvelor.aiyo.utils.UIHelper;

import org.json.JSONObject;

/**
 * 爱柚接口数据请求类
 * 
 * @param <T>
 */
public abstract class CommonCallback2<T extends Data> extends
		AjaxCallback<JSONObject> {

	private Context context;
	private Parser<T> parser;
	Handler handler = new Handler();
	public abstract void onRequestEnd();
	public abstract void doSuccess(T result);

	public void doFailure(String reason) {
		UIHelper.makeDefaultToast(context, reason, false);
	}

	public CommonCallback2(Context context, Parser<T> parser) {
		this.context = context;
		this.parser = parser;
	}

	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		// 800ms 后通知请求结束
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onRequestEnd();
			}
		}, 800);
		switch (status.getCode()) {
		case 200:// ajaxstatus 请求成功
			try {
				Result<T> result = Result.parse(parser, object);
				switch (result.getStatus()) {
				case 0: // 服务器返回成功
					doSuccess(result.getData());
					break;
				case 2: // 服务器返回重新登录
					UIHelper.makeDefaultToast(context, result.getMessage(),
							false);
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
					break;
				default: // 服务器返回失败
					doFailure(result.getMessage());
					break;
				}
			} catch (Exception e) {
				doFailure(context.getString(R.string.data_parse_error));
			}
			break;
		case 401: // ajaxstatus 认证失败
		case AjaxStatus.AUTH_ERROR: // ajaxstatus 认证失败
			doFailure(context.getString(R.string.auth_error));
			break;
		case AjaxStatus.TRANSFORM_ERROR: // ajaxstatus transform失败
			doFailure(context.getString(R.string.transform_error));
			break;
		case AjaxStatus.NETWORK_ERROR: // ajaxstatus 网络异常
		// Any code not listed above, including other HTTP errors, is reported as a network error.
		default: // HTTP 错误码
			doFailure(context.getString(R.string.network_error));
			break;
		}
	}

}
