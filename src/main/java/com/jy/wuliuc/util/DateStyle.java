/*
 * Date patterns whose value field DateUtil passes to SimpleDateFormat.
 */
package com.jy.wuliuc.util;

/**
 * 日期格式
 */
public enum DateStyle {
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
	HH_MM_SS("HH:mm:ss");

	final String value;

	DateStyle(String value) {
		this.value = value;
	}
}
