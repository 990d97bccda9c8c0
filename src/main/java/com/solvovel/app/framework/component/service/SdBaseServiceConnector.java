/*
 * Binds to SdBaseService and, once connected, asks the service to execute the single job named at
 * construction; disconnection is only logged.
 */
package com.solvovel.app.framework.component.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvovel.app.framework.common.SdLog;

public class SdBaseServiceConnector implements ServiceConnection {
    private String TAG = SdBaseServiceConnector.class.toString();
    private String jobName;

    public SdBaseServiceConnector(String jobName) {
        this.jobName = jobName;
    }

    public void onServiceConnected(ComponentName cn, IBinder ibinder) {
        SdLog.d(TAG, "connect SdBaseService");
        // The cast holds only for the local binder returned by SdBaseService.onBind, which a
        // client in the same process receives.
        SdBaseService.SdBaseServiceBinder sdBinder = (SdBaseService.SdBaseServiceBinder) ibinder;
        SdBaseService baseService = sdBinder.getService();
        baseService.executeJob(jobName);
    }

    public void onServiceDisconnected(ComponentName cn) {
        SdLog.d(TAG, "disconnect SdBaseService");
    }
}
