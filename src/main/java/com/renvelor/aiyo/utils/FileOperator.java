package com.renvelor.aiyo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileOperator {

	/**
	 * The app's folder on external storage when it is mounted, else its private files folder; no
	 * trailing separator.
	 */
	public static String getPath(Context c) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = c.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = c.getFilesDir();
		}
		return dir.getAbsolutePath();
	}
}
