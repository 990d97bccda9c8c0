/*
 * Posts and refreshes one status-bar notification under a fixed id, with an icon, flags and an
 * activity intent given at construction. The constructor builds a base notification and a pending
 * intent; each notify overload either reuses that notification or, with isNew, replaces it with a
 * fresh one carrying the ticker text, then reapplies the stored flags and pending intent and posts
 * it under the same id, so later posts update the earlier one. setNotificationEvent and
 * setNotificationIntent only change stored values, which take effect on the next notify, and
 * cancel removes the posted notification after telling the listener.
 */
package com.solvovel.app.framework.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.io.Serializable;

/**
 * 状态栏提示栏的工具类
 * 
 * 
 */
public class CommonNotification implements Serializable
{
    /**
     * 序列号
     */
    private static final long serialVersionUID = 435288049600168015L;

    private int NOTIFICATIONS_ID; // 通知的唯一标识
    private Context context; // 上下文
    private int drawable; // 图标
    private int flags; // 事件，例如Notification.FLAG_AUTO_CANCEL
    private Intent intent;
    private PendingIntent contentIntent; // 事件处理
    private Notification notification;
    private NotificationManager mNotificationManager;
    private OnCancelListener onCancelListener;

    public CommonNotification(Context _context, int _NOTIFICATIONS_ID, int _drawable, int _flags, Intent _intent)
    {
        NOTIFICATIONS_ID = _NOTIFICATIONS_ID;
        intent = _intent;
        context = _context;
        drawable = _drawable;
        flags = _flags;
        // Intents that differ only in extras map to the same PendingIntent, whose extras are
        // updated to this intent's.
        contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification();
        notification.icon = drawable;
        notification.when = System.currentTimeMillis();
        notification.flags |= flags;
        notification.contentIntent = contentIntent;
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 通知状态栏
     * 
     * @param tickerText
     * @param toastTitle
     * @param toastMessage
     * @param isNew
     */
    public void notify(String tickerText, String toastTitle, String toastMessage, boolean isNew)
    {
        // Without isNew the earlier notification object is reused and the ticker text passed here
        // is not applied; with isNew the ticker comes from the new Notification constructor call.
        if (isNew)
            notification = new Notification(drawable, tickerText, System.currentTimeMillis());
        notification.when = System.currentTimeMillis(); // 设置时间
        // Flags are OR-ed in, so bits already on the held notification stay set; a narrower value
        // from setNotificationEvent cannot clear them until isNew makes a fresh notification.
        notification.flags |= flags;
        notification.contentIntent = contentIntent;
        notification.setLatestEventInfo(context, toastTitle, toastMessage, contentIntent);
        mNotificationManager.notify(NOTIFICATIONS_ID, notification);
    }

    /**
     * 刷新、通知状态栏
     * 
     * @param tickerText
     * @param toastTitle
     * @param toastMessage
     */
    public void notify(String tickerText, String toastTitle, String toastMessage)
    {
        notify(tickerText, toastTitle, toastMessage, false);
    }

    /**
     * 使用自定义视图通知状态栏
     * 
     * @param remoteView
     * @param tickerText
     * @param isNew
     */
    public void notify(RemoteViews remoteView, String tickerText, boolean isNew)
    {
        if (isNew)
            notification = new Notification(drawable, tickerText, System.currentTimeMillis());
        // Unlike the text overload, this one sets the ticker every time, so a reused notification
        // still gets the new ticker text.
        notification.tickerText = tickerText;
        notification.flags |= flags;
        notification.contentIntent = contentIntent;
        notification.contentView = remoteView;
        mNotificationManager.notify(NOTIFICATIONS_ID, notification);
    }

    public void notify(RemoteViews remoteView, String tickerText)
    {
        notify(remoteView, tickerText, false);
    }

    /**
     * 设置通知事件
     * 
     * @param event
     */
    public void setNotificationEvent(int event)
    {
        if (null != notification)
        {
            // Only the stored flags change; they are merged into the notification on the next
            // notify call.
            flags = event;
        }
    }

    /**
     * 设置通知响应intent
     * 
     * @param intent
     */
    public void setNotificationIntent(Intent intent)
    {
        if (null != notification)
        {
            // Stored for the next notify; the notification already posted keeps its old pending
            // intent until then.
            this.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * 取消状态栏通知
     * 
     */
    public void cancel()
    {
        if (mNotificationManager != null)
        {
            // The listener runs before the notification is removed, and only when a notification
            // manager was obtained.
            if (this.onCancelListener != null)
                this.onCancelListener.onCancel();

            mNotificationManager.cancel(NOTIFICATIONS_ID);
        }
    }

    /**
     * 设置取消时监听器
     * 
     * @param onCancelListener
     */
    public void setOnCancelListener(OnCancelListener onCancelListener)
    {
        this.onCancelListener = onCancelListener;
    }

    /**
     * @return NOTIFICATIONS_ID
     */
    public int getNOTIFICATIONS_ID()
    {
        return NOTIFICATIONS_ID;
    }

    // 取消监听接口
    public interface OnCancelListener
    {

        public void onCancel();

    }
}
