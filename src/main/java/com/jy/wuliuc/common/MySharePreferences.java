/*
 * Wraps the "userInfo" shared preferences: the static getInstance calls open a file through the
 * application context, while all instances share one static SharedPreferences and Editor created
 * by the first constructor call. Writes made with putString stay pending in that shared editor
 * until commit or clear runs, so every instance sees the same uncommitted edits.
 */
package com.jy.wuliuc.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preferences 读写操作封装
 * 
 */
public class MySharePreferences {

	private static SharedPreferences spf;
	private static SharedPreferences.Editor editor;

	/**
	 * Always opens the "userInfo" file in Context.MODE_MULTI_PROCESS.
	 */
	public static SharedPreferences getInstance() {
		return getInstance("userInfo", Context.MODE_MULTI_PROCESS);

	}

	public static SharedPreferences getInstance(String cacheName, int mode) {
		return MyApplication.getInstance().getSharedPreferences(cacheName,
				mode);
	}

	public MySharePreferences() {
		if (spf == null) {
			spf = getInstance("userInfo", Context.MODE_MULTI_PROCESS);
		}
		if (editor == null) {
			editor = spf.edit();
		}
	}

	/**
	 * 得到string值
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Returns the empty string when the key is absent.
		return spf.getString(key, "");
	}

	/**
	 * 存储key-value键值对
	 * 
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	/**
	 * 提交 出现修改时记得执行
	 */
	public void commit() {
		editor.commit();
	}
	
	/**
	 * 清空数据
	 */
	public void clear(){
		if(editor != null){
			editor.clear();
			editor.commit();
		}
	}
}
