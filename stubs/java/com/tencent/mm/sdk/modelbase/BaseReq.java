/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app hands to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();

	/** Whether the request carries what WeChat needs. */
	public abstract boolean checkArgs();
}
