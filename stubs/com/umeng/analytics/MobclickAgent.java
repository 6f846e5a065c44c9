// Stand-in for UMeng analytics (com.umeng.analytics, not served by any registry): the one member the app calls.
// It sends nothing anywhere: each event goes to the log (tag MobclickAgent), as the SDK's debug mode shows it.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", eventId);
	}
}
