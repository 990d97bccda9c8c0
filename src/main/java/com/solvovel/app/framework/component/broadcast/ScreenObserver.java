/*
 * Reports screen on and off to one listener. requestScreenStateUpdate stores the listener,
 * registers a receiver for the screen-on and screen-off broadcasts, then reads the current state
 * once through the power manager and reports it, so the listener learns the present state before
 * any change arrives. The state is read by reflection on the power manager's isScreenOn method,
 * looked up in the constructor. The receiver stays registered until
 * unregisterScreenStateBroadcastReceiver is called.
 */
package com.solvovel.app.framework.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 手机屏幕状态监听
 * 
 */
public class ScreenObserver {

    private static String TAG = ScreenObserver.class.toString();

    private Context mContext;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    /**
     * Static, so every instance's constructor overwrites it; it stays null if the method is not
     * found, and isScreenOn then reports the screen as off.
     */
    private static Method reflectScreenState;

    /**
     * 获取屏幕状态监听
     * 
     * @param context
     */
    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        try {
            reflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "SDK版本过低，不支持的方法：" + e.getMessage());
        }
    }

    /**
     * 获取手机屏幕状态并监听
     * 
     * @param listener
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        // Registering before reading the state means a change that happens between the two is
        // still delivered rather than missed.
        registerScreenBroadcastReceiver();
        initScreenState();
    }

    /**
     * 初始化监听屏幕
     */
    private void initScreenState() {
        PowerManager manager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(manager)) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn(mContext);
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff(mContext);
            }
        }
    }

    /**
     * 取消监听
     */
    public void unregisterScreenStateBroadcastReceiver() {
        // Unregistering a receiver that was never registered throws, so call this only after
        // requestScreenStateUpdate.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    private void registerScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenOn(context);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenOff(context);

            }
        }

    }

    /**
     * 判断屏幕是否开启
     * @param pm
     * @return
     */
    @SuppressWarnings("deprecation")
    private static boolean isScreenOn(PowerManager pm) {
        boolean screenState = false;
        try {
            screenState = (Boolean) reflectScreenState.invoke(pm);
        } catch (Exception e) {
            // 反射调用失败时视为屏幕关闭
        }
        return screenState;
    }
}
