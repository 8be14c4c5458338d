/*
 * Encrypts a string with DES and returns the ciphertext as hex. It returns an empty string when
 * the cipher cannot be set up or run.
 */
package com.jy.wuliuc.util;

import android.util.Log;

import com.jy.wuliuc.common.BaseConst;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密：DES/ECB/PKCS5Padding，密钥为 BaseConst.keyStr 的前8个字节(UTF-8，不足补0)，结果为小写十六进制
 */
public class DesUtil {

	public static String encrypt(String data) {
		try {
			byte[] key = Arrays.copyOf(BaseConst.keyStr.getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			// PKCS5 pads to whole 8-byte blocks, so a 5-byte input gives 8 bytes (16 hex
			// characters) and an 8-byte input gives 16 bytes (32 characters). A null data throws
			// NullPointerException, which is not caught.
			byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				// Masking with 0xff makes negative bytes print as two hex digits: -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			Log.e("DesUtil", "encrypt", e);
			return "";
		}
	}
}
