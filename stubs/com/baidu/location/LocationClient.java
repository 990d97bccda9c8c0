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
 * Stand-in for the Baidu location SDK's client (a device): while started, it hands on each fix of
 * Android's LocationManager (GPS and network providers) to its listeners, unconverted.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation fix = new BDLocation(location);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(fix);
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
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Starting a started client does nothing.
	 */
	public void start() {
		if (started) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.getProvider(provider) != null) {
				// The scan span becomes LocationManager's minimum time between updates, so the
				// default of 0, or any span under 1000 ms, keeps fixes coming here, while Baidu's
				// client gives a single fix for such a span.
				manager.requestLocationUpdates(provider, option.getScanSpan(), 0, fixListener, Looper.getMainLooper());
			}
		}
		started = true;
	}

	public void stop() {
		if (started) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixListener);
			started = false;
		}
	}
}
