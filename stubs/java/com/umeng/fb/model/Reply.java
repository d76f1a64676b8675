/*
 * Replacement for the Umeng feedback SDK's Reply: one message of the customer-service conversation.
 */
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	/** Not yet handed on by a sync (a user reply not sent, a developer reply not yet reported). */
	public static final String STATUS_NEW = "new";
	public static final String STATUS_SYNCED = "synced";

	public String content;
	public String type;
	public long created_at;
	public String status;

	public Reply(String content, String type, long created_at, String status) {
		this.content = content;
		this.type = type;
		this.created_at = created_at;
		this.status = status;
	}
}
