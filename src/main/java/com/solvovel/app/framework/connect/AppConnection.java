/*
 * Base connector holding an integer status, where 0 means unused, and a close() that returns false
 * unless a subclass overrides it.
 */
package com.solvovel.app.framework.connect;

/**
 * 框架级连接器基类(带有状态的连接器)
 */
public class AppConnection {
	/** 连接器状态，0：未使用 */
	public int appConnectionStatus = 0;
	
	public int getAppConnectionStatus() {
		return appConnectionStatus;
	}

	public void setAppConnectionStatus(int appConnectionStatus) {
		this.appConnectionStatus = appConnectionStatus;
	}

	/**
	 * 关闭连接器，子类可覆盖此方法
	 */
	public boolean close(){
		
		return false;
	}	
}
