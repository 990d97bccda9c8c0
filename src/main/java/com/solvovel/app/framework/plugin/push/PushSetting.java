/*
 * Holds the push server connection values read from conf/plugin-push.xml. Each setter returns this
 * so calls can be chained.
 */
package com.solvovel.app.framework.plugin.push;

/**** 
 * 消息推送配置类对象
 */
public class PushSetting {
	
	private String host;              //推送服务器地址
	private int port;                 //推送服务器端口
	private String userName;          //用于推送服务器的用户推送用户登录账号或登录名
	private String password;          //用于推送服务器的用户登录密码
	/**
	 * This int is separate from the factory's string push type; parseConfigure never sets it, so
	 * it stays 0 unless set directly.
	 */
	private int pushType;             //当前的推送类型
	
	public int getPushType() {
		return pushType;
	}
	public PushSetting setPushType(int pushType) {
		this.pushType = pushType;
		return this;
	}
	public String getHost() {
		return host;
	}
	public PushSetting setHost(String host) {
		this.host = host;
		return this;
	}
	public int getPort() {
		return port;
	}
	public PushSetting setPort(int port) {
		this.port = port;
		return this;
	}
	public String getUserName() {
		return userName;
	}
	public PushSetting setUserName(String userName) {
		this.userName = userName;
		return this;
	}
	public String getPassword() {
		return password;
	}
	public PushSetting setPassword(String password) {
		this.password = password;
		return this;
	}
	
}
