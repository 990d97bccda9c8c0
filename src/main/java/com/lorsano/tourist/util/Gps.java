/*
 * Holds one latitude/longitude pair, in WGS-84 per the class comment, with getters and no setters.
 */
package com.lorsano.tourist.util;

/**
 * WGS-84坐标
 */
public class Gps {
	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
