/*
 * One stored push record: its database row id and its content, both writable so a row can be
 * mapped into it.
 */
package com.ralvavo.datacenter.bean;

/**
 * 消息记录（推送内容数据库中的一条）
 * 
 */
public class PushRecordData {

	/** 数据库中的ID */
	private int id;
	/** 推送内容 */
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
