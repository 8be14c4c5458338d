/*
 * Runs as a sticky foreground service that reports the device position for one order number.
 * onStart reads an op code from the intent or, when none is given, from the config saved by
 * PropertiesUtil: op 1 saves the order and starts the application's shared LocationService, and op
 * 2 clears it and stops location. Each accepted fix is signed and posted to the location endpoint
 * through HttpUtil.getDw. A timer started once from onStartCommand checks every second that
 * GuardService is running. onDestroy resets the saved state, cancels the timer and stops
 * GuardService.
 */
package com.jy.wuliuc.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jy.wuliuc.IndexActivity;
import com.jy.wuliuc.R;
import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.util.DateStyle;
import com.jy.wuliuc.util.DateUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.jy.wuliuc.util.LogToFile;
import com.jy.wuliuc.util.PropertiesUtil;
import com.jy.wuliuc.util.SignatureApiUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 定位Service服务
 * 
 */
public class LocationTrueService extends  Service{

	/**
	 * Order number sent with each point. It is set in onStart from the intent or the saved config
	 * and is null before that, so the onCreate log line shows null.
	 */
	private String orderno;

	/**
	 * Single timer shared by the scheduling thread and onDestroy; once cancelled, it accepts no
	 * new tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * The outer thread only schedules the timer and then ends. Every 1000 ms from the start, the
	 * timer thread restarts GuardService if it is not running, until onDestroy cancels it.
	 */
	Thread thread = new Thread(new Runnable() {
		public void run() {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// GuardService is looked up by this class-name string, so renaming that class
					// means changing the literal too.
					if(!FormatUtil.isServiceWorked(LocationTrueService.this, "com.jy.wuliuc.service.GuardService")){
						Intent mIntent = new Intent(LocationTrueService.this, GuardService.class);
						startService(mIntent);
					}
				}
			}, 0,1000 );
		}
	});
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogToFile.saveCrashInfo2File("重启StartCommand定位"+orderno);
		// 线程只能启动一次，服务可能被多次启动
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		}
		// The base onStartCommand is what invokes onStart below; START_STICKY is passed in the
		// flags position, and the return value comes from the base class.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private LocationService locationService;
	@Override
	public void onCreate() {
		// 提高service优先级，防止被kill
		LogToFile.saveCrashInfo2File("实例Create定位"+orderno);
		// The foreground notification raises process priority while locating; recoverBuilder
		// copies the icon and ticker from the legacy Notification before the title, text and tap
		// target (IndexActivity) are set.
		Notification ntf = new Notification(R.drawable.ic_launcher, "有个小通知到来！", System.currentTimeMillis());  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, IndexActivity.class),  
                0);  
        // 设置通知显示的参数  
        ntf = Notification.Builder.recoverBuilder(this, ntf).setContentTitle("送货定位中").setContentText("你的货物已在定位，请勿关闭GPS定位功能，货物送达后会关闭定位。谢谢！")
                .setContentIntent(contentIntent).build();
		// ID 1 identifies this notification; stopForeground(true) in onDestroy removes it.
		startForeground(1, ntf);
		// play and stop dereference this field; onCreate runs before onStart, so it is assigned by
		// the time they are called.
		if(locationService == null){
			locationService = ((MyApplication) getApplication()).locationService;
		}

		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogToFile.saveCrashInfo2File("停止服务");
		PropertiesUtil pu = new PropertiesUtil();
		Properties prop = new Properties();
		// Persisting op 2 with an empty order means a later restart without an intent reads op 2
		// and stops location instead of resuming it.
		prop.put("orderno", "");
		prop.put("op", FormatUtil.toString(2));
		pu.saveConfig(prop);
		stop();
		stopForeground(true);
		// Cancelling the timer before stopping GuardService keeps the task from starting it again
		// right afterwards.
		timer.cancel();
		stopService(new Intent(this, GuardService.class));
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogToFile.saveCrashInfo2File("启动start定位"+orderno);
		PropertiesUtil pu = new PropertiesUtil();
		Properties prop = new Properties();
		// A sticky restart by the system delivers a null intent, and a missing op (-1) is handled
		// the same way: state is recovered from the saved config.
		if(intent == null || intent.getIntExtra("op", -1) == -1){
			prop = pu.loadConfig();
			orderno = prop.getProperty("orderno");
			// A missing op in the saved config defaults to "2", so with no saved state the service
			// stops location rather than starting it.
			int op = FormatUtil.toInt(prop.getProperty("op","2"));
			LogToFile.saveCrashInfo2File("启动start定位没有intent:"+orderno+";op="+op);
			switch (op) {
			case 1:
				play();
				break;
			case 2:
				stop();
				break;

			default:
				break;
			}
		}else{
			// Any op other than 1 or 2 does nothing and leaves the saved state untouched.
			int op = intent.getIntExtra("op", 0);
			switch (op) {
			case 1:
				orderno = intent.getStringExtra("orderno");
				LogToFile.saveCrashInfo2File("启动start定位intent:"+orderno+";op="+op);
				// The order is saved before play, so a restart with a null intent resumes the same
				// order.
				prop.put("orderno", orderno);
				prop.put("op", FormatUtil.toString(1));
				pu.saveConfig(prop);
				play();
				break;
			case 2:
				prop.put("orderno", "");
				prop.put("op", FormatUtil.toString(2));
				pu.saveConfig(prop);
				stop();
				break;

			default:
				break;
			}
		}
	}


	public void play() {
		LogToFile.saveCrashInfo2File("开启定位"+orderno);
		// The listener is registered before the default option is applied and the client is
		// started, so the first fix reaches mListener.
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start();
		
	}
	
	public void stop(){
		LogToFile.saveCrashInfo2File("结束定位"+orderno);
		locationService.unregisterListener(mListener);
		locationService.stop();

	}

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				LogToFile.saveCrashInfo2File("正在定位"+orderno+";" + "定位信息" + location.getLocType()+";");
				String timestamp = DateUtil.DateToString(new Date(),DateStyle.YYYY_MM_DD_HH_MM_SS);
				// The timestamp string used in the signature is also sent as timeStamp, so both
				// carry the same value.
				String sign = SignatureApiUtil.createSignature(SignatureApiUtil.getDid(), "0000",BaseConst.keyStr, timestamp);
				// Only GPS, network and offline fix types are posted; any other location type is
				// dropped without a request.
				if (null != location
						&& (location.getLocType() == BDLocation.TypeGpsLocation
								|| location.getLocType() == BDLocation.TypeNetWorkLocation || location
								.getLocType() == BDLocation.TypeOffLineLocation)) {
					LogToFile.saveCrashInfo2File("定位信息：" + String.valueOf(location.getLongitude()));
					RequestParams params = new RequestParams();
					params.put("orderno", orderno);
					params.put("longitude", String.valueOf(location
							.getLongitude()));
					params.put("latitude", String.valueOf(location
							.getLatitude()));
					params.put("signature", sign);
					params.put("timeStamp", timestamp);
					// Only successes are logged; failures are ignored and the point is not
					// retried.
					HttpUtil.getDw("logistic/saveLogisticPoint.json", params,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							LogToFile.saveCrashInfo2File("成功信息"+ orderno+ ";" + response.toString()+";");
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable t, JSONObject response) {
							
						}
					});
				}
			} catch (Exception e) {
				// Any exception, including one from signing, is only logged, so the listener keeps
				// handling later fixes.
				LogToFile.saveCrashInfo2File("错误信息" + e.getMessage());
			}
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};
	
}
