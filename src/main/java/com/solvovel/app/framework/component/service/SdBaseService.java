/*
 * Android service that runs the registered background jobs. On its first start it loads AppConfig,
 * fills the job registry from the configuration file and starts each job's execute through its own
 * CommonMethodThread. On destroy it calls finish on every job. Bound clients receive a binder
 * exposing this instance, so they can launch a single job by name.
 */
package com.solvovel.app.framework.component.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.solvovel.app.framework.common.CommonMethodThread;
import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.config.AppConfig;

public class SdBaseService extends CompatibleService {
    private final static String SERVICE_TAG = "SdAppService";

    /**
     * 服务状态，false-服务停止，true-服务运行
     */
    private static boolean SERVICE_STATUS = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new SdBaseServiceBinder();
    }

    public void onCreate() {
        SdLog.v(SERVICE_TAG, "创建服务...");
        super.onCreate();
    }

    public void onStart(Intent intent, int startId) {
        // SERVICE_STATUS is static, so repeated start requests skip setup until onDestroy clears
        // it; the next start then parses again and replaces jobs of the same name.
        if (!SERVICE_STATUS) {
            super.onStart(intent, startId);
            SdLog.v(SERVICE_TAG, "启动服务...");
            SERVICE_STATUS = true;

            // 初始化配置信息
            AppConfig.load(this);
            // 解析所有配置级别为service的Job
            BaseServiceManager.parseServiceJob(this);

            // stopSelf only asks the system to stop the service; this method carries on, and
            // executeJobs then iterates an empty map.
            if (BaseServiceManager.jobs.size() == 0) {
                SdLog.v(SERVICE_TAG, "无可执行的service级别任务，将停止运行服务");
                this.stopSelf();
            }
            // 启动所有服务级别的任务
            executeJobs();
        } else {
            SdLog.v(SERVICE_TAG, "服务已启动");
        }
    }

    public void executeJobs() {
        for (String name : BaseServiceManager.jobs.keySet()) {
            CommonMethodThread method = new CommonMethodThread();
            // Each job gets its own CommonMethodThread, given the job, the method name execute and
            // this service as the context argument.
            method.setJob(BaseServiceManager.jobs.get(name), "execute", this);
            method.start();
            SdLog.v(SERVICE_TAG, "execute service job [" + name + "]");
        }
    }

    public void executeJob(String jobName) {
        CommonMethodThread method = new CommonMethodThread();
        // An unknown jobName yields a null job from the map.
        method.setJob(BaseServiceManager.jobs.get(jobName), "execute", this);
        method.start();
        SdLog.v(SERVICE_TAG, "execute service job [" + jobName + "]");
    }

    public void onDestroy() {
        SdLog.w(SERVICE_TAG, "服务停止...");
        SERVICE_STATUS = false;

        try {
            // One failing finish ends the loop, so jobs later in the iteration are not finished.
            for (String name : BaseServiceManager.jobs.keySet()) {
                BaseServiceManager.jobs.get(name).finish(this);
                SdLog.i(SERVICE_TAG, "finish service job [" + name + "]");
            }
        } catch (Exception e) {
            SdLog.e(SERVICE_TAG, "finish service job occur an error:" + e.getMessage());
        }

        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void onLowMemory() {
        super.onLowMemory();
        SdLog.w(SERVICE_TAG, "内存不足...");
    }

    public class SdBaseServiceBinder extends Binder {
        public SdBaseService getService() {
            return SdBaseService.this;
        }
    }

}
