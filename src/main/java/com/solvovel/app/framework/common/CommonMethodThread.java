/*
 * Runs, on its own thread, a public method of the job object that takes a single Context and is
 * looked up by name through reflection. setJob must be called before start.
 */
package com.solvovel.app.framework.common;

import android.content.Context;

/**
 * 在新线程中调用任务的指定方法，方法以Context为唯一参数
 */
public class CommonMethodThread extends Thread {
	private static final String TAG = CommonMethodThread.class.toString();
	private Object job;
	private String methodName;
	private Context context;

	public void setJob(Object job, String methodName, Context context) {
		this.job = job;
		this.methodName = methodName;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// getMethod finds only public methods. A missing method, a null job, or an exception
			// thrown inside the method is caught and logged, and the thread then ends.
			job.getClass().getMethod(methodName, Context.class).invoke(job, context);
		} catch (Exception e) {
			SdLog.e(TAG, "执行任务方法[" + methodName + "]出错：" + e);
			e.printStackTrace();
		}
	}
}
