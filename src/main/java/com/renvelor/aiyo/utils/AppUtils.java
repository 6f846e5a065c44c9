/*
 * Static helpers that convert between dp and pixels with the display density, read the size of the
 * activity's display in pixels, and report whether a network connection is active.
 */
package com.renvelor.aiyo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Screen sizes, unit conversion and the network state.
 */
public class AppUtils {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 2.0,
		// 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/**
	 * A new DisplayMetrics is filled from the default display of the activity's window on each
	 * call.
	 */
	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
