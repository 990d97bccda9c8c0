/*
 * Gives page scripts map and position helpers under the name Map. show hands coordinates to an
 * external map app through a geo intent. getLocation returns the application's current position as
 * a JSON string. Construction also starts platform location updates that keep currentlocation
 * current until onDestroy unregisters the listener.
 */
package com.lorsano.tourist;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorsano.tourist.util.Gps;
import com.lorsano.tourist.util.PositionUtil;
import com.baidu.location.BDLocation;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JS_Map extends SdHybridAppPlugin {
	public static final String JS_OBJECT_NAME = "Map";// 与js中对应的变量名

	public JS_Map(WebView appView, SdWebActivity activity) {
		super(appView, activity);
		initLocation();
	}

	@Override
	public String getObjectName() {
		return JS_OBJECT_NAME;
	}


	@JavascriptInterface
	public void show(String longitude, String latitude, String address) {
		// The geo URI puts latitude before longitude; for example, show("118.8", "32.0", ...)
		// opens geo:32.0,118.8. The address argument is not used.
		Uri mapUri = Uri.parse("geo:" + latitude + "," + longitude);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
		activity.startActivity(mapIntent);
	}

	/**
	 * 使用gps定位
	 */
	LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Seeded from the chosen provider's last known fix, then replaced on every non-null update
	 * from the listener.
	 */
	private Location currentlocation = null;
	public void initLocation() {

		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			String provider = "";
			// GPS is preferred. The network provider is used only when GPS is disabled.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// 如果是GPS
				provider = LocationManager.GPS_PROVIDER;
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					currentlocation = location;
				}
			} else if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// 如果是网络
				provider = LocationManager.NETWORK_PROVIDER;
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					currentlocation = location;
				}
			}

			// 创建位置监听器
			locationListener = new LocationListener() {
				// 位置发生改变时调用
				@Override
				public void onLocationChanged(Location location) {
					// Null updates are ignored, so the last good fix is kept.
					if (location != null) {
						currentlocation = location;
						Log.e("Map",
								"Location changed : Lat: "
										+ location.getLatitude() + " Lng: "
										+ location.getLongitude());
					}
				}

				// provider 被用户关闭时调用
				@Override
				public void onProviderDisabled(String provider) {
				}

				// provider 被用户开启时调用
				@Override
				public void onProviderEnabled(String provider) {
				}

				// provider 状态变化时调用
				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};

			// 注册位置监听器,minTime为每次更新间隔的最短时间，minDistance 为每次更新间隔的最短距离
			locationManager.requestLocationUpdates(provider, 3000, 5,
					locationListener);

		} catch (Exception e) {
			// A failure anywhere in setup is only printed, so construction of the plugin still
			// completes.
			e.printStackTrace();
		}

	}

	/**
	 * 页面所在的Activity销毁时注销位置监听器
	 */
	@Override
	public void onDestroy() {
		// The listener exists only if initLocation got far enough to create it.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@JavascriptInterface
	public String getLocation() {
        String result=null;
		LocationApplication app = (LocationApplication) context.getApplicationContext();
		// The position is read from LocationApplication's BDLocation, not from currentlocation. It
		// is converted with PositionUtil.gcj_To_Gps84 before its longitude and latitude are put
		// into the JSON.
		BDLocation location = app.getCurrentLocation();
		if (location != null) {
			JSONObject jo =null;
			Gps gps=PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
			try {
				jo = new JSONObject();
				jo.put("longitude", gps.getWgLon());
				jo.put("latitude", gps.getWgLat());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jo!=null){
				result=jo.toString();
			}
		}
		// Null when the application has no location yet or the JSON could not be built. Otherwise
		// the result has the form {"longitude":…,"latitude":…}.
		return result;
	}

	/**
	 * 开启gps模块
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// If GPS is already enabled, only a confirming toast is shown. Otherwise the security
		// settings screen is opened with request code 0.
		if (alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		activity.startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
	}
}
