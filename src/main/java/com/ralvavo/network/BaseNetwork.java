/*
 * Base for the request wrappers: keeps the caller's context and status callbacks and shares one
 * static HTTP client, whose 15-second timeout each constructor reapplies.
 */
package com.ralvavo.network;

import android.content.Context;

public class BaseNetwork {

	protected static MyAsyncHttpClient mHttpClient = new MyAsyncHttpClient();
	protected Context mContext;
	protected ResponseHttpStatusInterface mHttpStatusHandler;
	
	public BaseNetwork(Context context, ResponseHttpStatusInterface httpStatusHandler) {
		super();
		this.mContext = context;
		mHttpClient.setTimeout(15*1000); // 设置连接超时,15秒
		mHttpStatusHandler = httpStatusHandler;
	}

	public void cancelRequest(Context context) {
		mHttpClient.cancelRequests(context, true);
	}
	
	
}
