/*
 * Builds request signatures by joining device ID, code, timestamp and secret with underscores and
 * passing the result to DesUtil.encrypt; getDid supplies the device ID from TelephonyManager.
 */
package com.jy.wuliuc.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jy.wuliuc.common.MyApplication;

/**
 * 请求服务接口参数签名
 * 
 *
 */
public class SignatureApiUtil {

	/**
	 * 生成签名码：以 did_docode_timestamp_secretKey 的形式拼接后进行DES加密
	 * 
	 * @return
	 */

	public static String createSignature(String did, String docode,
			String secretKey, String timestamp) {
		// A null did, docode or secretKey becomes an empty segment, so the three underscores
		// always appear; a null timestamp is appended as the text "null".
		return DesUtil.encrypt(new StringBuilder().append(did == null ? "" : did).append("_")
				.append(docode == null ? "" : docode).append("_").append(timestamp).append("_")
				.append(secretKey == null ? "" : secretKey).toString());
	}

	/**
	 * 获取 IMEI
	 * @return
	 */
	public static String getDid() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}
