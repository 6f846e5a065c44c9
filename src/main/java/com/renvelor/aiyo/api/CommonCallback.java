/*
 * Wraps a JSON request callback and routes the server's status field to hooks that a subclass
 * overrides. callback stores the response and status in public fields first, so doExtra, posted to
 * the handler on status 0, reads the response through object. Status 2 ends the session and
 * returns to login; other statuses call doOther and may show the message or follow a server-named
 * screen; a non-200 HTTP code calls doFailure. doElse runs 800 ms later in every case.
 */
package com.renvelor.aiyo.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.receiver.MessagesReceiver;
import com.renvelor.aiyo.ui.AppContext;
import com.renvelor.aiyo.ui.AppManager;
import com.renvelor.aiyo.ui.activity.LoginActivity;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;

import org.json.JSONObject;

/**
 * 
 * API 通用callback
 */
public abstract class CommonCallback extends AjaxCallback<JSONObject> {

	private Context context;
	/**
	 * Created with the constructing thread's Looper, so the callback must be built on a thread
	 * that has one; posted hooks run on that thread.
	 */
	private Handler handler = new Handler();
	public JSONObject object;
	public AjaxStatus status;

	public CommonCallback(Context context) {
		super();
		this.context = context;
	}

	public abstract void doExtra();

	public void doFailure() {

		return;
	}

	public void doOther() {

		return;
	}

	public void doElse() {

		return;
	}

	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		this.object = object;
		this.status = status;
		if (200 == status.getCode()) {
			if (object.optInt("status") == 0) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						doExtra();
					}
				});
			} else if (2 == object.optInt("status")) {
				UIHelper.makeDefaultToast(context, object.optString("message"), false);
				AppContext.getInstance().removeProperty("token");
				AppManager.getAppManager().AppExit(AppContext.getInstance());
				context.startActivity(new Intent(context, LoginActivity.class));
			} else {
				doOther();
				// Messages containing 消息 are not toasted; a non-empty class field is passed with
				// target to MessageSkip to open the screen it names.
				if (!StringUtils.isEmpty(object.optString("message")) && !object.optString("message").contains("消息")) {
					UIHelper.makeDefaultToast(context, object.optString("message"), false);

				}
				if (!StringUtils.isEmpty(object.optString("class"))) {
					MessagesReceiver.MessageSkip(context, object.optString("class"), object.optString("target"),
							null);
				}
			}
		} else {
			doFailure();
			UIHelper.makeDefaultToast(context, context.getString(R.string.network_error), false);
		}
		// 800ms 后执行收尾回调
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				doElse();
			}
		}, 800);
	}

}
