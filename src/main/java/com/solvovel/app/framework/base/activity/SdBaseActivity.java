/*
 * Base activity that runs app-wide setup before any subclass code. It loads properties,
 * initializes the app through AppManager and stores the subclass's notification icon in AppConfig.
 * It then starts the configured activity jobs on a background thread. Jobs are parsed and
 * executed, and later finished in onDestroy, only when the activity was launched as the launcher's
 * main entry, so other activities can share this base without touching the job registry.
 */
package com.solvovel.app.framework.base.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solvovel.app.framework.AppManager;
import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.util.PropertiesUtil;

import java.util.Set;

/**
 * 所有Activity的基类
 */
public abstract class SdBaseActivity extends Activity {
	private String TAG = SdBaseActivity.class.toString();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//读取配置文件
		PropertiesUtil.loadProperties(this);
		//初始化应用数据、逻辑、资源
		
		boolean inited = AppManager.initApp(this);
		// After a failed init the activity finishes without its config or job task.
		if(!inited) {
			Toast.makeText(SdBaseActivity.this, "很遗憾，应用初始化失败，无法启动！", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		  //初始化相关的配置
		initConfig();
		//最后，解析并执行Activity的定制工作；任务可能一直不返回，不占用AsyncTask的串行执行器
		new InitActivityTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//结束Activity任务
		finishActivityJob();
		super.onDestroy();
	}
	
	private class InitActivityTask extends AsyncTask<String,Integer,String> {

		@Override
		protected String doInBackground(String... params) {
			startActivityJob();
			return null;
		}
		
	}
	
	private void startActivityJob() {
		//看看当前的Activity是不是一个主的Activity
		Set<String> categories = this.getIntent().getCategories();
		// The test needs both CATEGORY_LAUNCHER and ACTION_MAIN; an intent with no categories
		// fails it at once.
		if(categories!=null &&categories.contains(android.content.Intent.CATEGORY_LAUNCHER) && this.getIntent().getAction().equals(android.content.Intent.ACTION_MAIN)) {
			// Only the activity that runs the jobs makes them, so another activity does not replace
			// the jobs that this one executes and later finishes.
			BaseActivityManager.parseActivityJob(SdBaseActivity.this);
			// Jobs execute on the background thread in the map's iteration order, which
			// ConcurrentHashMap does not fix.
			for(String name : BaseActivityManager.jobMap.keySet()) {
				BaseActivityManager.jobMap.get(name).execute(this);
				Log.v(TAG, "execute activity job [" + name + "]");
			}
		}
	}
	
	private void finishActivityJob() {
		// A job whose finish throws ends the loop for the remaining jobs, but the catch still lets
		// super.onDestroy run.
		try {
			Set<String> categories = this.getIntent().getCategories();
			// The same launcher test as in startActivityJob, so only the activity that ran the
			// jobs finishes them.
			if(categories!=null &&categories.contains(android.content.Intent.CATEGORY_LAUNCHER) && this.getIntent().getAction().equals(android.content.Intent.ACTION_MAIN)) {
				for(String name : BaseActivityManager.jobMap.keySet()) {
					BaseActivityManager.jobMap.get(name).finish(this);
					Log.i(TAG, "finish activity job [" + name + "]");
				}
			}
		}catch (Exception e) {
				SdLog.e(TAG, "结束Activity任务时，发生异常："+e.getMessage());
			   e.printStackTrace();
		}
	}
	
	/**
	 * 初始化相关的配置
	 * @Title: initConfig
	 */
	private void initConfig() {
		//设置默认通知栏图标
		AppConfig.addConfig(AppConfig.Params.DEFAULT_NOTIFICATION_DRAWABLE, getNotificationDrawable());
	}

	/**
	 * 初始化不同Activity的不同的通知栏图标
	 */
	protected abstract int getNotificationDrawable();
}
