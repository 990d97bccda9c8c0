package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (an AAR with native parts that needs the JPush server): the
 * calls the app makes do nothing.
 */
public class JPushInterface {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
