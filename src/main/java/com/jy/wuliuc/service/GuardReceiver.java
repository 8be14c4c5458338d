/*
 * Reacts to broadcasts by reading the current Wi-Fi and mobile connection states and sorting them
 * into three cases: mobile only, neither connected, or Wi-Fi connected.
 */
package com.jy.wuliuc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class GuardReceiver extends  BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	       ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // A device without a radio of a type (a Wi-Fi-only tablet) has no NetworkInfo for it.
	        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        // Mapping a missing NetworkInfo to a null state avoids calling getState on null; a
	        // null state then fails the first two branches.
	        State wifi = wifiInfo == null ? null : wifiInfo.getState();
	        State mobile = mobileInfo == null ? null : mobileInfo.getState();
	        // The first two branches need both states present; with Wi-Fi connected only the last
	        // branch can match, whatever mobile reports.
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
