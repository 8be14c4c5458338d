package com.jy.wuliuc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

public class GuardReceiver extends  BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	       // The order of checks does not matter.
	       ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	        // The first two cases both require Wi-Fi to be down, so the third case, Wi-Fi
	        // connected, cannot overlap them.
	        if (wifi != null && mobile != null
	                && State.CONNECTED != wifi
	                && State.CONNECTED == mobile) {
	        } else if (wifi != null && mobile != null
	                && State.CONNECTED != wifi
	                && State.CONNECTED != mobile) {
	        } else if (wifi != null && State.CONNECTED == wifi) {
	       }
	}
}
