// Stand-in for UMeng update (com.umeng.update, not served by any registry): the members the app calls.
// The latest version is what the update service publishes: here a run or a test publishes it with publish(); none is
// published by default. Each check compares it with the app's own version code and answers, on the main thread after
// the call returns, to the listener set at that time: status 0 with its UpdateResponse when it is newer, otherwise
// status 1 and no response. With auto popup on (the default) a newer version also shows the update dialog, a plain
// dialog with the version name and the update log. No download or install: that is the device's part.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int YES = 0, NO = 1;
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;
	private static UpdateResponse latest;

	/** What the update service publishes as the latest version; null for none. */
	public static void publish(UpdateResponse response) {
		latest = response;
	}

	public static void update(Context context) {
		answer(context);
	}

	public static void forceUpdate(Context context) {
		answer(context);
	}

	private static void answer(final Context context) {
		int own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		final UpdateResponse newer = latest != null && latest.versionCode > own ? latest : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(newer != null ? YES : NO, newer);
				if (newer != null && autoPopup)
					showUpdateDialog(context, newer);
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("确定", null).show();
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		UmengUpdateAgent.autoPopup = autoPopup;
	}
}
