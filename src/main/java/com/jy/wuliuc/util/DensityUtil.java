/*
 * Converts dp to pixels using the screen density from the application's resources.
 */
package com.jy.wuliuc.util;

import com.jy.wuliuc.common.MyApplication;

/**
 * dp 转 px
 */
public class DensityUtil {

	public static int dip2px(float dpValue) {
		float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
