package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK: one fix, as the device gave it.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
