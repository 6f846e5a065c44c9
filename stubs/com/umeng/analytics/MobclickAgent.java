// Stand-in for UMeng analytics (com.umeng.analytics, not served by any registry): the one member the app calls. It records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}
}
