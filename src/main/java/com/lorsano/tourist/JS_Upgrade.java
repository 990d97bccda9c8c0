/*
 * Gives the page's JavaScript an upgrade check and an APK download shown in a notification. The
 * first isUpgradeAvailable call starts a thread with its own Looper, creates a DownloadHandler on
 * it and an ApkVersionManager that is given that handler, then posts an available or not-available
 * message. The handler runs the page's stored callback through loadUrlOnUiThread. startDownload
 * builds the progress notification and starts the manager's download; VersionManager progress,
 * error and completion messages reaching the handler update that notification, and on completion
 * tapping it opens the downloaded APK. onDestroy quits the thread's looper.
 */
package com.lorsano.tourist;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RemoteViews;

import com.solvovel.app.framework.common.CommonNotification;
import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.plugin.version.ApkVersionManager;
import com.solvovel.app.framework.plugin.version.VersionManager;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

import java.io.Serializable;

/**
 * 升级
 */
public class JS_Upgrade extends SdHybridAppPlugin {
    
    /*** 插件名称 **/
    public static final String JS_OBJECT_NAME = "Upgrade";

    public static final String TAG = JS_Upgrade.class.toString();
    
    /**
     * Codes posted by init and isUpgradeAvailable, handled in the same switch as VersionManager's
     * download codes.
     */
    public static final int MSG_UPGRADE_AVAILABLE = 200;
    
    public static final int MSG_UPGRADE_NOT_AVAILABLE = 300;
    
    private static final String SYMBOL_PERCENT = "%"; 
    
    /**
     * Built once when the class loads, from the app-name config value.
     */
    private static final String PROMPT_DOWNLOAD_EXECUTE = AppConfig.getString("app-name") + "正在下载"; 
    
    private static final String PROMPT_DOWNLOAD_COMPLETE = AppConfig.getString("app-name") + "下载完成"; 
    
    private static final String PROMPT_DOWNLOAD_FAIL = AppConfig.getString("app-name") + "下载失败"; 

    /**
     * Stays null until the first check, and it is the only guard against starting a second
     * checking thread.
     */
    private Thread currentThread;
    
    private DownloadHandler downloadHandler;
    
    /**
     * Written on the checking thread in init and read on the JavaScript bridge thread, so volatile
     * makes the new instance visible there.
     */
    private volatile ApkVersionManager avm;
    
    /**
     * Created in startDownload; the handler's download cases use it and remoteViews, so those
     * messages rely on startDownload having run.
     */
    private CommonNotification commonNotification;
    
    private RemoteViews remoteViews;
    
    /**
     * Read when a message is handled, not when it is posted, so the latest name passed in is the
     * one called.
     */
    private String callback;
    
    public JS_Upgrade(WebView view, SdWebActivity act) {
        super(view, act);
    }
    
    @Override
    public String getObjectName() {
        return JS_OBJECT_NAME;
    }

    private void init() {
        currentThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The looper must be prepared before a Handler is created on this thread.
                Looper.prepare();
                downloadHandler = new DownloadHandler(Looper.myLooper(), context);
                // The first availability check runs here, off the UI thread.
                avm = new ApkVersionManager(context, downloadHandler);
                if (avm.isUpgradeAvailable()) {
                    Message msg = new Message();
                    msg.what = MSG_UPGRADE_AVAILABLE;
                    downloadHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UPGRADE_NOT_AVAILABLE;
                    downloadHandler.sendMessage(msg);
                }
                // Blocks and keeps the thread serving messages until onDestroy quits the looper.
                Looper.loop();
            }
        });
        currentThread.start();
    }
    
    /**
     * 开始下载
     */
    @JavascriptInterface
    public void startDownload() {
        Intent _intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP brings back an existing MainActivity instead of stacking a new one when the
        // notification is tapped.
        _intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_update);
        remoteViews.setTextViewText(R.id.notificationTitle, "");
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        // Starts the bar at 0 out of 100 before any progress arrives.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        
        commonNotification = new CommonNotification(context, R.layout.notification_update, R.drawable.icon_notification, 
                Notification.FLAG_AUTO_CANCEL, _intent);
        commonNotification.setOnCancelListener(new CommonNotification.OnCancelListener() {
            
            @Override
            public void onCancel() {
                // Dismissing the notification cancels the download through the version manager.
                avm.cancelDownload();
            }
        });
        commonNotification.notify(remoteViews, PROMPT_DOWNLOAD_EXECUTE, false);
        avm.download();
    }
    
    /**
     * 检查更新
     */
    @JavascriptInterface
    public boolean isUpgradeAvailable(String callback) {
        // Overwrites any earlier callback, so a result still pending from an earlier check goes to
        // this one.
        this.callback = callback;
        if (currentThread == null) {
            init();
        } else if (avm != null) { // 首次检查未完成时，由它的结果回调本次的callback
            // Later checks run on the calling bridge thread and only the result is posted to the
            // checking thread.
            if (avm.isUpgradeAvailable()) {
                Message msg = new Message();
                msg.what = MSG_UPGRADE_AVAILABLE;
                downloadHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_UPGRADE_NOT_AVAILABLE;
                downloadHandler.sendMessage(msg);
            }
        }
        // Always true; the real answer reaches the page through the callback.
        return true;
    }

    /**
     * 页面所在的Activity销毁时结束检查线程的消息循环
     */
    @Override
    public void onDestroy() {
        if (downloadHandler != null) {
            // Quitting the looper returns Looper.loop() in the checking thread, which then ends.
            downloadHandler.getLooper().quit();
        }
    }
    
    /**
     * 用于管理下载
     */
    private class DownloadHandler extends Handler implements Serializable {

        private static final long serialVersionUID = 3403493638637491084L;
        
        private Context context;

        public DownloadHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Runs on the checking thread, so calls into the page go through loadUrlOnUiThread.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPGRADE_AVAILABLE:
                    if (callback != null && !callback.isEmpty()) {
                        // For callback "onCheck" this loads "javascript:onCheck('true')".
                        loadUrlOnUiThread("javascript:" + callback + "('" + Boolean.TRUE + "')");
                    } else {
                        SdLog.e(TAG, "callback not found");
                    }
                    break;
                case MSG_UPGRADE_NOT_AVAILABLE:
                    if (callback != null && !callback.isEmpty()) {
                        // No argument is passed, so the JavaScript function receives undefined.
                        loadUrlOnUiThread("javascript:" + callback + "()");
                    } else {
                        SdLog.e(TAG, "callback not found");
                    }
                    break;
                case VersionManager.MSG_PROGRESS: // 下载进度
                    remoteViews.setTextViewText(R.id.notificationTitle, PROMPT_DOWNLOAD_EXECUTE);
                    // With arg1 45 the text reads "45%" and the bar is filled to 45 of 100.
                    remoteViews.setTextViewText(R.id.notificationPercent, msg.arg1 + SYMBOL_PERCENT);
                    remoteViews.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
                    commonNotification.setNotificationEvent(Notification.FLAG_AUTO_CANCEL);
                    commonNotification.notify(remoteViews, PROMPT_DOWNLOAD_EXECUTE, false);
                    break;
                case VersionManager.MSG_ERROR: // 下载失败
                    commonNotification.setNotificationEvent(Notification.FLAG_AUTO_CANCEL);
                    commonNotification.notify(PROMPT_DOWNLOAD_FAIL, PROMPT_DOWNLOAD_FAIL, PROMPT_DOWNLOAD_FAIL, true);
                    break;
                case VersionManager.MSG_COMPLATE: // 下载完成,点击通知安装
                    commonNotification.setNotificationEvent(Notification.FLAG_AUTO_CANCEL);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Points the notification at the downloaded file with the APK MIME type, so
                    // tapping it opens the package installer.
                    i.setDataAndType(Uri.fromFile(avm.getDownloadFile()), "application/vnd.android.package-archive");
                    commonNotification.setNotificationIntent(i);
                    commonNotification.notify(PROMPT_DOWNLOAD_COMPLETE, PROMPT_DOWNLOAD_COMPLETE, PROMPT_DOWNLOAD_COMPLETE, true);
                    break;
            }
        }
    }
}
