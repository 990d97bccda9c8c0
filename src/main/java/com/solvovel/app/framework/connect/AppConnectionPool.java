package com.solvovel.app.framework.connect;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架级连接器池
 */
public class AppConnectionPool {
	
	/** 连接器池默认大小 */
	private final int defalutConnectionPoolSize = 5;	
	
	/** 连接器列表 */
	private List<AppConnection> connectionList = new ArrayList<AppConnection>();
	
	/**
	 * 构造函数
	 */
	private AppConnectionPool() {		
	}	
	
	/**
	 * 构造函数
	 */
	public AppConnectionPool(int maxConnectionSize) {
		init(maxConnectionSize);
	}
	
	/**
	 * 获取连接
	 */
	public AppConnection getConnection() {
		AppConnection conn = null;
		
		// Returns the first connection whose status is 0, in list order.
		for (int i = 0; i < connectionList.size(); i++) {
			conn = connectionList.get(i);
			
			if (conn.getAppConnectionStatus() == 0){
				return conn;
			}
		}
		
		// conn is still null only when the list is empty, so a new connection is created and
		// added. Otherwise every connection is busy and null is returned.
		if (conn == null) {
			conn = createConnection();
			if (conn != null) {
				connectionList.add(conn);
			}
		} else {
			conn = null;
		}
		
		return conn;
	}
	
	/**
	 * 创建连接
	 */
	private AppConnection createConnection(){
		// WIFI is tried first; NET is used only when WIFI yields null.
		AppConnection conn = createConnectionWithWIFI();
		
		if (conn == null) {
			conn = createConnectionWithNET();
		}
		
		return conn;
	}
	
	/**
	 * 使用WIFI创建连接
	 */
	private AppConnection createConnectionWithWIFI(){
		
		
		return null;
	}
	
	/**
	 * 使用NET创建连接
	 */
	private AppConnection createConnectionWithNET(){
		
		return null;
	}
	
	/**
	 * 销毁连接池
	 */
	public void destory(){
		if (connectionList != null) {
			connectionList.clear();
			connectionList = null;
		}
	}
	
	/**
	 * 重新加载连接池
	 */
	public void reload(){
		if (connectionList != null) {
			connectionList.clear();
			connectionList = null;
		}

		// The pool is rebuilt at the default size of 5, whatever size the constructor was given.
		init(defalutConnectionPoolSize);
	}
	
	/**
	 * 初始化连接池
	 */
	private void init(int maxConnectionSize) {
		connectionList = null;
		connectionList = new ArrayList<AppConnection>();
		
		// The list is filled up front with up to maxConnectionSize entries, leaving out a
		// connection that could not be created; zero or a negative size leaves it empty.
		for (int i = 0; i < maxConnectionSize; i++) {
			AppConnection conn = this.createConnection();
			if (conn != null) {
				connectionList.add(conn);
			}
		}
		
		
	}
}
