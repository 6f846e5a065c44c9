/*
 * Handles JPush broadcasts. When a notification arrives, the JSON in its extra field decides which
 * local broadcasts and EventBus events ask open screens to refresh person or group-talk messages.
 * A notification of its own is posted only when another app's activity is on top. When the user
 * opens a push notification, the payload's class and target fields go to MessageSkip, which maps
 * them to a detail screen. Any exception on either path is printed and swallowed, so a malformed
 * payload is dropped.
 */
package com.renvelor.aiyo.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.renvelor.aiyo.R;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.ui.activity.CommonWebView;
import com.renvelor.aiyo.ui.activity.InterviewDetailActivity;
import com.renvelor.aiyo.ui.activity.LoveTestDetailActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.ui.activity.TopicDetailActivity;
import com.renvelor.aiyo.ui.fragment.MessageFragment;
import com.renvelor.aiyo.utils.StringUtils;
import com.renvelor.aiyo.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 接受消息推送回调
 */
public class MessagesReceiver extends BroadcastReceiver {

	/**
	 * Put under the extra key FLAG_NAME on the MainActivity intent built by notifyBuilder.
	 */
	public static int NOTIFY_FLAG = 12;
	public static String FLAG_NAME = "NOTIFY";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// The custom JSON payload may be absent, so both branches below return early when it
			// is empty.
			String target = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
				if (StringUtils.isEmpty(target)) {
					return;
				}
				JSONObject data = new JSONObject(target);
				String newMes = data.optString("new_message");
				// new_message wins: when it is "1", talk_new_message is never checked, so a
				// payload with both set refreshes only person messages.
				if ("1".equals(newMes)) {
					// An alert containing the fixed keyword also triggers a home-keys refresh; a
					// missing alert defaults to empty and never matches.
					if (bundle.getString(JPushInterface.EXTRA_ALERT, "").contains(
							"小红娘")) {
						// 更新homekeys
						sendBroadcast(context, "action.update.homekeys");
					}
					sendBroadcast(context, "action.query.messages");
					EventBus.getDefault().post(
							MessageFragment.REQ_PERSON_MESSAGE_TAG);
					showNotification(context, bundle);
				}else{
					String talkNewMes = data.optString("talk_new_message");
					if ("1".equals(talkNewMes)) {
						sendBroadcast(context, "action.query.talkmessages");
						EventBus.getDefault().post(
								MessageFragment.REQ_GROUP_TALK_TAG);
						showNotification(context, bundle);
					}
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
					.equals(action)) {
				if (StringUtils.isEmpty(target)) {
					return;
				}
				JSONObject data = new JSONObject(target);
				MessageSkip(context, data.optString("class"),
						data.optString("target"), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 是否显示通知窗 */
	private void showNotification(Context context, Bundle bundle) {
		// While this app is in front, the refresh broadcasts and events above are the only signal.
		if (isApplicationBroughtToBackground(context)) {
			notifyBuilder(context, bundle);
		}
	}

	private void sendBroadcast(Context ctx, String action) {
		Intent notify = new Intent();
		notify.setAction(action);
		// LocalBroadcastManager delivers only to receivers registered inside this app.
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(notify);
	}

	@SuppressWarnings("deprecation")
	private void notifyBuilder(Context context, Bundle bundle) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.notification_icon);
		builder.setContentTitle(context.getText(R.string.app_name));
		builder.setContentText(bundle.getString(JPushInterface.EXTRA_ALERT,
				"您有新消息"));
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// 携带通知标示
		resultIntent.putExtra(FLAG_NAME, NOTIFY_FLAG);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		// The fixed id 9 makes each new notification replace the previous one instead of stacking.
		nm.notify(9, builder.build());
	}

	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested. The result is true only when its top activity
		// belongs to another package; an empty list gives false, so no notification is shown.
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
		if (!task.isEmpty()) {
			ComponentName topActivity = task.get(0).topActivity;

			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 推送跳转
	 * 
	 * @param cls 目标类型
	 * @param tid 目标id（web类型时为url）
	 * @param title web页标题
	 */
	public static void MessageSkip(Context context, String cls, String tid,
			String title) {
		Intent data = null;
		try {
			if ("activity".equals(cls)) {
				data = new Intent(context, ActivityDetailActivity.class);
				data.putExtra("id", tid);
			} else if ("interview".equals(cls)) {
				data = new Intent(context, InterviewDetailActivity.class);
				data.putExtra("id", tid);
			} else if ("web".equals(cls)) {
				data = new Intent(context, CommonWebView.class);
				data.putExtra("url", tid);// 此处tid=url
				data.putExtra("title", title);
			} else if ("tqa".equals(cls)) {
				data = new Intent(context, LoveTestDetailActivity.class);
				data.putExtra("id", tid);
			} else if ("topic".equals(cls)) {
				data = new Intent(context, TopicDetailActivity.class);
				data.putExtra("id", tid);
			} else {
				UIHelper.makeDefaultToast(context, "您使用的爱哟版本低，不能体验新的功能，请更新",
						false);
			}
			if (data != null) {
				// NEW_TASK is needed because the context may be a receiver's rather than an
				// activity's; SINGLE_TOP avoids stacking a copy of a screen already on top.
				data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
