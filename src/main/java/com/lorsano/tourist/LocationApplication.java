/*
 * Creates the location client when the application starts and keeps the latest fix its listener
 * delivers, which getCurrentLocation hands out.
 */
package com.lorsano.tourist;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 应用入口：创建定位客户端并保存最近一次定位结果
 */
public class LocationApplication extends Application {

	public LocationClient mLocationClient;

	/**
	 * volatile, so a fix written from the listener's thread is seen by readers on other threads.
	 */
	private volatile BDLocation currentLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is only created and given a listener here, and no fix arrives until it is
		// started.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				currentLocation = location;
			}
		});
	}

	/**
	 * @return 最近一次定位结果，尚未定位时为null
	 */
	public BDLocation getCurrentLocation() {
		return currentLocation;
	}
}
