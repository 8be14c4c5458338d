// Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: a plain client
// that takes its fixes from Android's own LocationManager (GPS) and hands each to its listeners as a
// GPS BDLocation. Not the real thing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are held once each and called on a copy of the list; setLocOption restarts a running
 * client so a new scan span, used as the minimum update interval in milliseconds, applies.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			BDLocation bd = new BDLocation(BDLocation.TypeGpsLocation, l.getLongitude(), l.getLatitude());
			for (BDLocationListener each : new ArrayList<BDLocationListener>(listeners)) {
				each.onReceiveLocation(bd);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started) {
			stop();
			start();
		}
	}

	public void start() {
		if (!started) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0, gps,
					Looper.getMainLooper());
			started = true;
		}
	}

	public void stop() {
		manager.removeUpdates(gps);
		started = false;
	}
}
