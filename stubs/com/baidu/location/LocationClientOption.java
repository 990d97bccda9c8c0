package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the client's options. Only the scan span is used, as the
 * shortest time between fixes; the device's fixes are handed on as they come, so mode, coordinate
 * type and address are not applied.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
