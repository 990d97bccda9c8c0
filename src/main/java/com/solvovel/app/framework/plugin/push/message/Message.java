/*
 * Holds one push message's numeric code, title and content as a plain mutable bean, and does no
 * parsing of the tagged text itself.
 */
package com.solvovel.app.framework.plugin.push.message;

/**
 * 推送消息：[code]…[/code][title]…[/title][content]…[/content]
 */
public class Message {
	private int code;
	private String title;
	private String content;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
