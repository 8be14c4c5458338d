/*
 * Static helpers that show a short toast and read string and drawable resources, all through the
 * application instance. They work only after MyApplication.onCreate has run.
 */
package com.jy.wuliuc.util;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.jy.wuliuc.common.MyApplication;

/**
 * 常用方法：提示、取资源
 */
public class CommonUtil {

	/**
	 * 弹出提示
	 * @param msg
	 */
	public static void alter(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取字符串资源
	 */
	public static String getStrings(int resId) {
		return MyApplication.getInstance().getResources().getString(resId);
	}

	/**
	 * 取图片资源
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(int resId) {
		return MyApplication.getInstance().getResources().getDrawable(resId);
	}
}
