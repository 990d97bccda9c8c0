package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: told of each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
