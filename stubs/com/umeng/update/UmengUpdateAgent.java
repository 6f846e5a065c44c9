// Stand-in for UMeng update (com.umeng.update, not served by any registry): the members the app calls.
// Every check answers, on the main thread after the call returns, that there is no newer version (status 1, no response),
// to the listener set at that time, as the real agent does.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	private static void answer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(NO, null);
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}
}
