/*
 * After a five-second pause, this job checks whether a newer APK is available and, if so, asks the
 * user in a dialog whether to download it. If the user confirms, startDownload builds a progress
 * notification, registers the cancel receiver and starts the download. DownloadHandler then turns
 * the manager's progress, error and completion messages into notification updates. On completion,
 * tapping the notification opens the downloaded file for install.
 */
package com.lorsano.tourist;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.solvovel.app.framework.base.activity.BaseActivityJob;
import com.solvovel.app.framework.common.CommonDialog;
import com.solvovel.app.framework.common.CommonNotification;
import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.plugin.version.ApkVersionManager;
import com.solvovel.app.framework.plugin.version.VersionManager;

import java.io.Serializable;

public class VersionCheckActivityJob extends BaseActivityJob {
	/**
	 * The three prompts prefix the configured app name and are built once, when the class loads.
	 */
	private static final String PROMPT_DOWNLOAD_COMPLETE = AppConfig.getString("app-name") + "下载完成";
	private static final String PROMPT_DOWNLOAD_EXECUTE = AppConfig.getString("app-name") + "正在下载";
	private static final String PROMPT_DOWNLOAD_FAIL = AppConfig.getString("app-name") + "下载失败";

	/**
	 * Appended to the percent in arg1, so 57 is shown as "57%".
	 */
	private static final String SYMBOL_PERCENT = "%";
	private ApkVersionManager avm;
	/**
	 * Set only in startDownload, before the download begins, so the handler and the receiver
	 * always find it in place.
	 */
	private CommonNotification commonNotification;
	/**
	 * Stays null until a download is started, which lets finish tell whether there is a receiver
	 * to unregister.
	 */
	private DownloadBroadcastReceiver downloadBroadcastReceiver;
	private DownloadHandler downloadHandler;
	private RemoteViews remoteViews;

	/**
	 * Registered only in startDownload; on the cancel-download broadcast it cancels the
	 * notification.
	 */
	private class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.CANCEL_DOWNLOAD_NOTIFICATION")) {
				commonNotification.cancel();
			}
		}
	}

	/**
	 * Runs on the job thread's looper and turns download messages from the version manager into
	 * notification updates.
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
			super.handleMessage(msg);
			// Progress carries the percent in arg1. Any other code is ignored.
			switch (msg.what) {
				case VersionManager.MSG_PROGRESS:
					remoteViews.setTextViewText(R.id.notificationTitle, PROMPT_DOWNLOAD_EXECUTE);
					remoteViews.setTextViewText(R.id.notificationPercent, msg.arg1 + SYMBOL_PERCENT);
					// The bar's maximum is 100, so arg1 57 fills 57 of 100.
					remoteViews.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
					commonNotification.setNotificationEvent(Notification.FLAG_ONGOING_EVENT);
					commonNotification.notify(remoteViews, PROMPT_DOWNLOAD_EXECUTE, false);
					return;
				case VersionManager.MSG_ERROR:
					// The auto-cancel flag makes the failure notice disappear once the user taps
					// it.
					commonNotification.setNotificationEvent(Notification.FLAG_AUTO_CANCEL);
					commonNotification.notify(PROMPT_DOWNLOAD_FAIL, PROMPT_DOWNLOAD_FAIL, PROMPT_DOWNLOAD_FAIL, true);
					return;
				case VersionManager.MSG_COMPLATE:
					commonNotification.setNotificationEvent(Notification.FLAG_AUTO_CANCEL);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The APK MIME type makes the viewing intent open the downloaded file for
					// install.
					intent.setDataAndType(Uri.fromFile(avm.getDownloadFile()), "application/vnd.android.package-archive");
					commonNotification.setNotificationIntent(intent);
					commonNotification.notify(PROMPT_DOWNLOAD_COMPLETE, PROMPT_DOWNLOAD_COMPLETE, PROMPT_DOWNLOAD_COMPLETE, true);
					return;
				default:
					return;
			}
		}
	}

	@Override
	public void execute(final Context _context) {
		try {
			// An interrupted sleep is only printed, and the check still runs.
			Thread.sleep(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The job runs on its own thread, which needs a looper for the handler and the dialog
		Looper.prepare();
		this.downloadHandler = new DownloadHandler(Looper.myLooper(), _context);
		this.avm = new ApkVersionManager(_context, this.downloadHandler);
		// With no upgrade, no dialog is shown, but the thread still enters the loop below.
		if (this.avm.isUpgradeAvailable()) {
			CommonDialog commonDialog = new CommonDialog(_context, R.string.update_dialog_title);
			commonDialog.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownload(_context);
				}
			});
			// Cancel starts nothing, so no receiver is registered and finish has nothing to
			// unregister.
			commonDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			commonDialog.show();
		}
		// Blocks the job thread so dialog clicks and download messages get processed. Nothing quits
		// this looper, so each start's check keeps a thread of its own.
		Looper.loop();
	}

	/**
	 * Builds the views and the notification before calling download, because progress messages
	 * from the handler write to both.
	 */
	private void startDownload(Context _context) {
		Intent _intent = new Intent(_context, MainActivity.class);
		// Tapping the ongoing notification brings up MainActivity in a new task and clears any
		// activities above it.
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.remoteViews = new RemoteViews(_context.getPackageName(), R.layout.notification_update);
		// The title starts empty and the percent at zero until the first progress message fills
		// them in.
		this.remoteViews.setTextViewText(R.id.notificationTitle, "");
		this.remoteViews.setTextViewText(R.id.notificationPercent, "0%");
		this.remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
		this.commonNotification = new CommonNotification(_context, R.layout.notification_update, R.drawable.icon_notification, Notification.FLAG_ONGOING_EVENT, _intent);
		// When the notification reports a cancel, the running download is cancelled as well.
		this.commonNotification.setOnCancelListener(new CommonNotification.OnCancelListener() {
			@Override
			public void onCancel() {
				avm.cancelDownload();
			}
		});
		this.commonNotification.notify(this.remoteViews, PROMPT_DOWNLOAD_EXECUTE, false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CANCEL_DOWNLOAD_NOTIFICATION");
		this.downloadBroadcastReceiver = new DownloadBroadcastReceiver();
		_context.registerReceiver(this.downloadBroadcastReceiver, intentFilter);
		// Progress, failure and completion are reported back through downloadHandler.
		this.avm.download();
	}

	@Override
	public void finish(Context _context) {
		if (this.downloadBroadcastReceiver != null) {
			_context.unregisterReceiver(this.downloadBroadcastReceiver);
		}
	}
}
