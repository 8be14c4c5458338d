/*
 * Loads and saves a Properties set in config.properties under the app's files directory. Both
 * methods log I/O errors to a file instead of throwing.
 */
package com.jy.wuliuc.util;

import com.jy.wuliuc.common.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 配置保存在应用私有目录的 config.properties
 */
public class PropertiesUtil {

	private File getFile() {
		return new File(MyApplication.getInstance().getFilesDir(), "config.properties");
	}

	/**
	 * 读取配置，没有时为空
	 */
	public Properties loadConfig() {
		Properties prop = new Properties();
		File file = getFile();
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				prop.load(in);
			} catch (IOException e) {
				LogToFile.saveCrashInfo2File("读取配置失败:" + e);
			}
		}
		// Empty when the file is absent or could not be read.
		return prop;
	}

	/**
	 * 保存配置（覆盖）
	 */
	public void saveConfig(Properties prop) {
		// The whole file is replaced, so callers keep other keys only by loading, changing and
		// saving the full set.
		try (FileOutputStream out = new FileOutputStream(getFile())) {
			prop.store(out, null);
		} catch (IOException e) {
			LogToFile.saveCrashInfo2File("保存配置失败:" + e);
		}
	}
}
