/*
 * Tests the push receiver by broadcasting the intents the JPush SDK would send. A received push
 * makes the message tab's dot visible and reloads the conversation rows. Notification 9 appears
 * only once another package's task is faked on top, and tapping it opens MainActivity with the dot
 * shown. An opened push is routed by its "class" extra to a detail screen or a web view. An
 * unknown class starts nothing and toasts an update request.
 */
package com.renvelor.aiyo.receiver;

import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.messageTab;
import static com.renvelor.aiyo.ui.fragment.MessageFragmentTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renvelor.aiyo.Backend;
import com.renvelor.aiyo.NewUser;
import com.renvelor.aiyo.R;
import com.renvelor.aiyo.Screens;
import com.renvelor.aiyo.ui.activity.ActivityDetailActivity;
import com.renvelor.aiyo.ui.activity.CommonWebView;
import com.renvelor.aiyo.ui.activity.InterviewDetailActivity;
import com.renvelor.aiyo.ui.activity.LoveTestDetailActivity;
import com.renvelor.aiyo.ui.activity.MainActivity;
import com.renvelor.aiyo.ui.activity.TopicDetailActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessagesReceiverTest {

	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void destroy() {
		// Tears down the screens started through Screens; their registrations would otherwise
		// still be listening in the next test.
		Screens.destroyAll();
	}

	/** What the JPush SDK broadcasts for a notification received or opened. */
	void push(String action, String extras, String alert) {
		// The broadcast carries the package name as its category, with the extras JSON and the
		// alert text under JPush's extra keys.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_ALERT, alert));
		// Under Robolectric, a broadcast is delivered through the main looper, so the receiver has
		// run only after this idle.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPushRefreshesTheListsAndNotifiesOnlyInTheBackground() throws Exception {
		// Two fresh users; "1" and "0" are the sex codes NewUser takes.
		NewUser me = new NewUser("13900080401", "阿明", "1"), her = new NewUser("13900080402", "小芳", "0");
		MainActivity main = messageTab("13900080401", "爱哟小红娘");
		View dot = main.findViewById(R.id.message_notify_dot);
		// The dot starts hidden, so VISIBLE after the push shows the push set it.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		her.call("Interact", "send_message", "frid", me.uid, "content", "在吗");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"new_message\":\"1\"}", "小芳：在吗");
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("在吗", waitForRow("小芳").getMessage().getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No task list is faked yet, and no notification with id 9 exists after this push.
		assertNull(shadowOf(nm).getNotification(9));
		her.call("Interact", "send_message", "frid", me.uid, "content", "还在吗");
		// A null alert still refreshes the list; the row is polled because its reload answers
		// asynchronously.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"new_message\":\"1\"}", null);
		Backend.waitUntil(() -> "还在吗".equals(waitForRow("小芳").getMessage().getContent()));

		// From here the faked task list has another package's activity on top; after the next
		// push, notification 9 exists and carries the alert as its text.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
		// Both users enter talk 103 before she sends into it; the group's row then shows her
		// message.
		me.call("Talk", "entrytalk", "talk_id", "103");
		her.call("Talk", "entrytalk", "talk_id", "103");
		her.call("Talk", "sendmessage", "talk_id", "103", "message", "开奖啦");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"talk_new_message\":\"1\"}", "七夕抽奖群有新消息");
		assertEquals("开奖啦", waitForRow("七夕抽奖群").getMessage().getContent());
		Notification n = shadowOf(nm).getNotification(9);
		assertEquals("七夕抽奖群有新消息", shadowOf(n).getContentText());
		// The saved intent inside the notification's PendingIntent is what a tap would start;
		// starting it checks that the opened MainActivity shows the dot.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		MainActivity opened = Screens.start(MainActivity.class, tap);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.message_notify_dot).getVisibility());
	}

	@Test
	public void anOpenedPushGoesToTheScreenOfItsClassAndAnUnknownClassAsksForAnUpdate() throws Exception {
		// Each row holds the push class, its target, and the expected screen. The target returns
		// as the "url" extra for "web" and as "id" for the others.
		Object[][] routes = {{"activity", "1", ActivityDetailActivity.class}, {"interview", "1", InterviewDetailActivity.class},
				{"tqa", "2", LoveTestDetailActivity.class}, {"topic", "3", TopicDetailActivity.class},
				{"web", "http://www.example/a", CommonWebView.class}};
		for (Object[] r : routes) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, new JSONObject().put("class", r[0]).put("target", r[1]).toString(), "");
			// The receiver starts screens from the application context, so the started intent is
			// read from the application's shadow.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) r[2]).getName(), next.getComponent().getClassName());
			assertEquals(r[1], next.getStringExtra(r[0].equals("web") ? "url" : "id"));
		}
		// "video" is not among the routed classes: no screen starts and the update toast is shown
		// instead.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"class\":\"video\",\"target\":\"1\"}", "");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("您使用的爱哟版本低，不能体验新的功能，请更新", Screens.toast());
	}
}
