/*
 * Sets up process-wide objects at startup: it stores itself for getInstance, installs a default
 * font, creates the AQuery and DbUtils instances, makes the external image cache folder and starts
 * JPush. The static fields stay null until onCreate has run. It also caches serialized objects in
 * app-private files; readObject checks that the file exists before opening it. The remaining
 * methods forward string properties and boolean settings to InitBaseUtils.
 */
package com.renvelor.aiyo.ui;

import android.app.Application;
import android.app.Notification;
import android.os.Environment;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.renvelor.aiyo.utils.FileOperator;
import com.renvelor.aiyo.utils.FontsOverride;
import com.renvelor.aiyo.utils.InitBaseUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

public class AppContext extends Application {

	private static AppContext			mInstance	= null;
	public static AQuery				aq			= null;
	public static DbUtils				dbUtils		= null;

	public static AppContext getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the setup steps, which pass mInstance.
		mInstance = this;
		// setup default font typeface
		FontsOverride.setDefaultFont(mInstance, "SERIF", "Roboto-Light.ttf");
		// setup AQuery
		aq = new AQuery(getApplicationContext());
		// setup DbUtils
		dbInit();
		imageFileInit();
		// JPush
		jpushSetup();
	}

	/**
	 * 初始化目录
	 */
	private void imageFileInit() {
		try {
			// The folder sits under the external storage root. Exceptions are only printed, so
			// startup continues without it.
			File cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.IMAGE_CACHE_FOLDER_NAME
					+ File.separator);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库初始化
	 */
	private void dbInit() {
		// setup db config
		int DB_VERSION = 6;
		// The listener acts only when newVersion exceeds oldVersion and always adds both columns.
		// Both ALTERs share one try, so if the first fails, for example because the column already
		// exists, the second is skipped.
		DbUtils.DbUpgradeListener DbListener = new DbUtils.DbUpgradeListener() {
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				if (newVersion > oldVersion) {
					// version 6
					try {
						db.execNonQuery("ALTER TABLE Message ADD COLUMN talkId text");
						db.execNonQuery("ALTER TABLE Message ADD COLUMN status text");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// aiyo.db lives in the DB folder under FileOperator's path and opens at version 6 with the
		// listener above.
		dbUtils = DbUtils.create(getApplicationContext(), FileOperator.getPath(mInstance) + File.separator
				+ Constants.DB_FOLDER_NAME, "aiyo.db", DB_VERSION, DbListener);
	}

	/**
	 * 极光推送配置
	 */
	private void jpushSetup() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mInstance);
		// Builder id 1 makes JPush's own notifications cancel on tap and use default lights only.
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
		JPushInterface.setPushNotificationBuilder(1, builder);
		// JPush setting, start push notification
		if (JPushInterface.isPushStopped(mInstance)) {
			JPushInterface.resumePush(mInstance);
		}
	}

	/**
	 * 保存对象
	 * 
	 * @param ser
	 * @param file
	 * @return 是否保存成功
	 */
	public boolean saveObject(Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites an existing file of the same name.
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// Set only after flush succeeds, so any open, write or serialization error returns
			// false.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failing or never-opened stream does not skip the
			// other.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	/**
	 * 读取对象
	 * 
	 * @param file
	 * @return 读取的对象，失败时为null
	 */
	public Serializable readObject(String file) {
		if (!isExistDataCache(file)) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		File data = getFileStreamPath(cachefile);
		if (data.exists()) exist = true;
		return exist;
	}

	/**
	 * Loads the whole property set through getProperties just to test one key.
	 */
	public boolean containsProperty(String key) {
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public void setProperties(Properties ps) {
		InitBaseUtils.getInitUtils(this).set(ps);
	}

	public Properties getProperties() {
		return InitBaseUtils.getInitUtils(this).get();
	}

	public void setProperty(String key, String value) {
		InitBaseUtils.getInitUtils(this).set(key, value);
	}

	public String getProperty(String key) {
		return InitBaseUtils.getInitUtils(this).get(key);
	}

	public String getProperty(String key, String defaultKey) {
		return InitBaseUtils.getInitUtils(this).getValue(key, defaultKey);
	}

	public void removeProperty(String... key) {
		InitBaseUtils.getInitUtils(this).remove(key);
	}

	public boolean getAppGuideSetting(String key) {
		// Guide flags read as true when unset; location flags below default to false.
		return InitBaseUtils.getInitUtils(this).getValue(key, true);
	}

	public void setAppGuideSetting(String key, boolean value) {
		InitBaseUtils.getInitUtils(this).putValue(key, value);
	}

	public boolean getLocationSetting(String key) {
		return InitBaseUtils.getInitUtils(this).getValue(key, false);
	}

	public void setLocationSetting(String key, boolean value) {
		InitBaseUtils.getInitUtils(this).putValue(key, value);
	}

}
