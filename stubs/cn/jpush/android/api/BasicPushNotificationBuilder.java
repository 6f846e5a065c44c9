// Plain stand-in for the JPush SDK's BasicPushNotificationBuilder (cn.jpush.android.api), which no registry serves:
// holds the notification flags and defaults.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
