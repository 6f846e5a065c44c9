package com.renvelor.aiyo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Server times are Unix seconds; local date-times are "yyyy-MM-dd HH:mm:ss" (dateFormater).
 */
public final class StringUtils {

	public static final SimpleDateFormat	dateFormater	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat	dateFormater2	= new SimpleDateFormat("yyyy-MM-dd");

	private StringUtils() {
	}

	/** True for null, "" and blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The server keeps one picture per path, so the thumbnail path is the path itself. */
	public static String getThumbPic(String path) {
		return path;
	}

	public static String getStringTime(String unixSeconds) {
		return dateFormater.format(new Date(Long.parseLong(unixSeconds.trim()) * 1000));
	}

	public static String longToDate(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time * 1000));
	}

	public static String DateToStr(Date d) {
		return dateFormater.format(d);
	}

	public static String toDateTimeStr(Date d) {
		return dateFormater.format(d);
	}

	private static Date toDate(String dateTime) {
		try {
			return dateFormater.parse(dateTime);
		} catch (Exception e) {
			return null;
		}
	}

	/** Relative text for a dateFormater string: 刚刚, N分钟前, N小时前, 昨天, 前天, N天前, else the date. */
	public static String friendly_time(String dateTime) {
		Date time = toDate(dateTime);
		if (time == null) {
			return dateTime;
		}
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		int days = daysBetween(time, new Date());
		if (days == 0) {
			if (minutes < 1) {
				return "刚刚";
			}
			return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return dateFormater2.format(time);
	}

	private static int daysBetween(Date from, Date to) {
		try {
			long a = dateFormater2.parse(dateFormater2.format(from)).getTime();
			long b = dateFormater2.parse(dateFormater2.format(to)).getTime();
			return (int) Math.round((b - a) / 86400000.0);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static boolean isToday(String dateTime) {
		Date time = toDate(dateTime);
		return time != null && daysBetween(time, new Date()) == 0;
	}

	/** dateTime plus the given seconds, in the same format. */
	public static String getNextTime(String dateTime, int seconds) {
		Date time = toDate(dateTime);
		return time == null ? "" : dateFormater.format(new Date(time.getTime() + seconds * 1000L));
	}

	/** Seconds from one dateFormater string to another; 0 when either does not parse. */
	public static long getIntervalTime(String from, String to) {
		Date a = toDate(from);
		Date b = toDate(to);
		return a == null || b == null ? 0 : (b.getTime() - a.getTime()) / 1000;
	}

	public static int getCurrentHour(boolean is24h) {
		return Calendar.getInstance().get(is24h ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
	}

	/** An hour of the day as spoken text, e.g. 20 gives "晚上8点". */
	public static String getFriendlyTimeTips(int hour) {
		String part = hour < 6 ? "凌晨" : hour < 12 ? "上午" : hour < 13 ? "中午" : hour < 18 ? "下午" : "晚上";
		return part + (hour > 12 ? hour - 12 : hour) + "点";
	}

	/** Whole years from a dateFormater2 birthday to today. */
	public static String birthdayToAge(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(dateFormater2.parse(birthday));
		} catch (ParseException e) {
			return "0";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100
				+ birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return String.valueOf(age);
	}

	public static boolean isSameSex(String sexA, String sexB) {
		return sexA != null && sexA.equals(sexB);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNum(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** Counts from 10000 on as 万 with one decimal, e.g. "12345" gives "1.2万". */
	public static String getFormatNum(String count) {
		try {
			int n = Integer.parseInt(count.trim());
			return n < 10000 ? String.valueOf(n) : String.format("%.1f万", n / 10000.0);
		} catch (Exception e) {
			return count;
		}
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String stringMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getVersion(Context c) {
		PackageInfo info = packageInfo(c);
		return info == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context c) {
		PackageInfo info = packageInfo(c);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo packageInfo(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The file path of a file:// Uri, or of a content:// Uri through MediaStore's DATA column; else null. */
	public static String decodeUriAsFilePath(Context c, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = c.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
