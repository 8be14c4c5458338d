// Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: the listener
// that receives each position, not the real thing.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
