/*
 * One push message: its title, its content and the link opened when the notification is tapped.
 */
package com.ralvavo.datacenter.bean;

/**
 * 推送消息
 * 
 */
public class PushData {

	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 点击通知打开的链接 */
	private String link;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}

}
