package com.solvovel.app.framework.component.net.smack;

import com.solvovel.app.framework.common.SdLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP(Openfire)服务器的客户端
 */
public class OpenfireClient {
	private static final String TAG = OpenfireClient.class.toString();
	private XMPPConnection connection;

	/**
	 * 连接服务器，不使用TLS
	 */
	public boolean connectServer(String host, int port) {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
			return true;
		} catch (XMPPException e) {
			SdLog.e(TAG, "连接服务器失败：" + e.getMessage());
			return false;
		}
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Accounts are made and logins done on a stream that is not yet authenticated: a logged-in
	 * connection is replaced by a new one to the same server.
	 */
	private boolean unauthenticated() {
		if (!connection.isAuthenticated()) {
			return true;
		}
		connection.disconnect();
		return connectServer(connection.getHost(), connection.getPort());
	}

	public boolean login(String userName, String password) {
		if (!unauthenticated()) {
			return false;
		}
		try {
			connection.login(userName, password);
			return true;
		} catch (XMPPException e) {
			SdLog.e(TAG, "登录失败：" + e.getMessage());
			return false;
		}
	}

	/**
	 * 通过账号管理注册新用户
	 */
	public boolean register(String userName, String password) {
		if (!unauthenticated()) {
			return false;
		}
		try {
			connection.getAccountManager().createAccount(userName, password);
			return true;
		} catch (XMPPException e) {
			SdLog.e(TAG, "注册失败：" + e.getMessage());
			return false;
		}
	}

	public void registerPacketListener(PacketListener listener) {
		connection.addPacketListener(listener, new DefaultPacketFilter());
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
