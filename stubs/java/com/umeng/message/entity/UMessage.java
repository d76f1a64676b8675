/*
 * Stand-in for the Umeng push SDK's UMessage: a push message read from its JSON,
 * {"msg_id": ..., "display_type": "custom", "body": {"custom": "<the app's own text>"}}.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	public String msg_id;
	public String display_type;
	/** The app's own text of a custom message (body.custom). */
	public String custom;

	/**
	 * Reads three fields only; the SDK's UMessage also keeps title, text and more.
	 */
	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id");
		display_type = json.optString("display_type");
		custom = json.getJSONObject("body").getString("custom");
	}
}
