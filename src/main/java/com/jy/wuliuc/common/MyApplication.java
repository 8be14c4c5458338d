/*
 * Application object. onCreate stores the instance for static access, initialises xUtils and
 * creates the shared LocationService. It also registers lifecycle callbacks that keep a list of
 * live activities, and AppExit finishes them. backActivity holds the page to reopen after login.
 */
package com.jy.wuliuc.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jy.wuliuc.service.LocationService;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * 登录前的页面，登录后返回该页面
	 */
	public static Class backActivity;
	public LocationService locationService;
	private List<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because CommonUtil, DensityUtil and PropertiesUtil all reach resources
		// through getInstance.
		instance = this;
		x.Ext.init(this);
		locationService = new LocationService(getApplicationContext());
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
			public void onActivityDestroyed(Activity a) { activities.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}

	/**
	 * 退出程序：关闭所有打开的页面
	 */
	public void AppExit() {
		// Iterates over a copy, so removals made by the destroy callback cannot disturb the loop.
		// Activities already finishing are skipped.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
