/*
 * onCreate starts a timer that runs every second after a one-second delay. Each run checks whether
 * LocationTrueService is among the running services and starts it with an empty intent when it is
 * not. onDestroy cancels the timer.
 */
package com.jy.wuliuc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jy.wuliuc.util.FormatUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护服务：定位服务停止时重新启动它（不带参数，恢复已保存的订单）
 */
public class GuardService extends Service {
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!FormatUtil.isServiceWorked(GuardService.this, "com.jy.wuliuc.service.LocationTrueService")) {
					startService(new Intent(GuardService.this, LocationTrueService.class));
				}
			}
		}, 1000, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
}
