package com.jy.wuliuc.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 类型转换
 */
public class FormatUtil {

	/**
	 * null 为空串
	 */
	public static String toString(Object obj) {
		// Only a Java null becomes ""; any other object, JSONObject.NULL included, goes through
		// String.valueOf.
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * 不是整数时为0
	 */
	public static int toInt(Object obj) {
		try {
			// Trims before parsing, so " 12 " gives 12, while "1.5" or "" gives 0.
			return Integer.parseInt(toString(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 为空或不是数字时为0
	 */
	public static double toDouble(Object obj) {
		try {
			return Double.parseDouble(toString(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 不是JSON时为null
	 */
	public static JSONObject toJSONObject(String str) {
		// Both null input and text that is not a JSON object give null.
		if (str == null) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 服务是否在运行
	 * @param className 服务的完整类名
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceWorked(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names, so the caller must pass the package-qualified name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * SD卡路径，以"/"结尾
	 */
	@SuppressWarnings("deprecation")
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}
}
