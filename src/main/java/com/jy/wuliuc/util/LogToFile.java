/*
 * Appends a timestamped entry to a per-day log file under the external storage directory, but only
 * when the isDebug string resource equals "1" and external storage is mounted.
 */
package com.jy.wuliuc.util;

import android.os.Environment;
import android.util.Log;

import com.jy.wuliuc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 日志写入文件
 *
 */
public class LogToFile {
	/**
	 * 存储日志文件到SD卡
	 * 
	 * @param data
	 */
	public static void saveCrashInfo2File(String data) {
		if(CommonUtil.getStrings(R.string.isDebug).equals("1")){
			StringBuffer sb = new StringBuffer();
			sb.append(data);
			String time = DateUtil.getTime(new Date());
			sb.append("------" + time + "\r\n");
			String name = "Log_" + DateUtil.getDate(new Date()) +".log";
	
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					String path = FormatUtil.getSDPath() + "jylog";
					File dir = new File(path);
					Log.i("CrashHandler", dir.toString());
					if (!dir.exists()) {
						// mkdir creates only the last directory level and its result is unchecked;
						// a failure shows up as an IOException from the stream below.
						dir.mkdir();
					}
					// Append mode keeps earlier entries from the same day, and the date in the
					// file name starts a new file each day.
					FileOutputStream fos = new FileOutputStream(new File(dir,
							name), true);
					try {
						fos.write(sb.toString().getBytes());
					} finally {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
