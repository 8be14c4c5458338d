// Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: the options
// the app sets, not the real thing.
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan;
	private String coorType;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
