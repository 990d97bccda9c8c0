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
	 * 连接服务器，不使用TLS. The connection it replaces is closed; a dropped connection is
	 * brought back by the push receiver's restart, not by Smack's own reconnection.
	 */
	public boolean connectServer(String host, int port) {
		disconnect();
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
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
	 * Logins are done on a stream that is not yet authenticated: a logged-in connection is
	 * replaced by a new one to the same server.
	 */
	private boolean unauthenticated() {
		if (!connection.isAuthenticated()) {
			return true;
		}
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
			// Smack keeps a failed login's state on the stream: the next login needs a new one
			connection.disconnect();
			return false;
		}
	}

	/**
	 * 通过账号管理注册新用户
	 */
	public boolean register(String userName, String password) {
		if (connection.isAuthenticated()) {
			// the logged-in session stays as it is: the account is made on a stream of its own
			OpenfireClient maker = new OpenfireClient();
			try {
				return maker.connectServer(connection.getHost(), connection.getPort()) && maker.register(userName, password);
			} finally {
				maker.disconnect();
			}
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
