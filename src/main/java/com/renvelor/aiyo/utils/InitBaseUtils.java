/*
 * Keeps the settings as string pairs in one Properties object. The object is loaded from the
 * private file when the single shared instance is built. Every setter writes the whole map back to
 * that file. Readers use the in-memory map, so a new value is visible at once even when saving
 * fails.
 */
package com.renvelor.aiyo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The app's settings: one Properties file in the private files folder, written after each change.
 * Boolean flags are kept there as "true"/"false".
 */
public class InitBaseUtils {

	private static final String	CONFIG_FILE	= "app_config";
	private static InitBaseUtils	instance;
	private final Context			context;
	private final Properties		props		= new Properties();

	private InitBaseUtils(Context context) {
		this.context = context;
		// A missing file leaves the map empty. A load error is printed, and the map keeps whatever
		// was read before it.
		File file = new File(context.getFilesDir(), CONFIG_FILE);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized InitBaseUtils getInitUtils(Context c) {
		// The application context is used, so the instance holds no Activity. A different app
		// context builds a new instance and reads the file again.
		Context app = c.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new InitBaseUtils(app);
		}
		return instance;
	}

	/**
	 * Returns the live map; changes made through it are written only when a setter next saves.
	 */
	public Properties get() {
		return props;
	}

	public String get(String key) {
		return props.getProperty(key);
	}

	public String getValue(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public boolean getValue(String key, boolean defaultValue) {
		String value = props.getProperty(key);
		// parseBoolean gives true only for "true" in any case, so a stored "yes" reads as false,
		// not as the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void set(Properties ps) {
		// Merges the given entries; keys not in ps stay as they are.
		props.putAll(ps);
		save();
	}

	public void set(String key, String value) {
		// Properties throws NullPointerException for a null key or value, before anything is
		// saved.
		props.setProperty(key, value);
		save();
	}

	public void putValue(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	/**
	 * Saves once after all the removals; keys that are not present are ignored.
	 */
	public void remove(String... keys) {
		for (String key : keys) {
			props.remove(key);
		}
		save();
	}

	private synchronized void save() {
		try {
			// MODE_PRIVATE replaces the file, so each save writes the full map. The method is
			// synchronized, so two saves cannot interleave.
			FileOutputStream out = context.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
