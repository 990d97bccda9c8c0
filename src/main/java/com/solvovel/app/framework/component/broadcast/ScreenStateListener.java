package com.solvovel.app.framework.component.broadcast;

import android.content.Context;

/**
 * 监听屏幕开锁监听器
 */
public interface ScreenStateListener {

    /**
     * 屏幕开启
     * @param context
     */
    public void onScreenOn(Context context);

    /**
     * 屏幕关闭
     * @param context
     */
    public void onScreenOff(Context context);

    /**
     * 屏幕解锁
     */
    public void onUnLock();
}
