package com.solvovel.app.framework.base.activity;

import android.content.Context;

/**
 *Activity任务的基类
 */
public abstract class BaseActivityJob{
	/**
	 * 主Activity创建时要执行的工作，比如添加一些监听器。
	 * 
	 * @param context
	 * 				执行该任务的Activity
	 */
	protected abstract void execute(Context context);
	
	/**
	 * 主Activity销毁时要执行的动作，比如移除监听器、关闭文件等。
	 * @param context
	 * 				执行该任务的Activity
	 */
	protected abstract void finish(Context context);
	
}
