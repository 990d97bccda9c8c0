/*
 * Hands out connections from one static pool of size 5, built lazily on the first call.
 */
package com.solvovel.app.framework.connect;

public class AppConnectionManager {
	
	/** 连接器池 */
	private static AppConnectionPool connPool = null;
	
	/** 连接器 */
	private static AppConnection appConnection = null;
	
	/**
	 * 获取连接器，连接器池尚未创建时先创建池并返回null
	 * @return
	 */
	public static AppConnection getConnection() {
		AppConnection connection;
		if (connPool != null) {
			connection = connPool.getConnection();
		} else {
			// The first call only builds the pool and returns null; callers get a connection from
			// the second call on.
			connPool = new AppConnectionPool(5);
			connection = null;
		}

		return connection;
	}
}
