/*
 * Thin wrapper around one LocationClient. Listeners are added and removed through it,
 * getDefaultLocationClientOption builds and caches a default option, setLocationOption applies an
 * option, and start and stop control the client. Null listeners or options are ignored, and false
 * is returned where a result is given.
 */
package com.jy.wuliuc.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位客户端的封装，整个应用共用一个
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption option;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * 默认定位参数：5秒定位一次，百度经纬度坐标
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		// Built once and cached, so later calls return the same object and any changes a caller
		// makes to it persist.
		if (option == null) {
			option = new LocationClientOption();
			option.setScanSpan(5000);
			option.setCoorType(Utils.CoorType_BD09LL);
		}
		return option;
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		client.setLocOption(option);
		return true;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
