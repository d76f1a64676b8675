/*
 * Base response handler for asynchronous HTTP requests that only logs success, failure and finish.
 * Subclasses override the callbacks to update the UI and should call super to keep the logging.
 */
package com.ralvavo.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/*异步http请求的基本处理：记录请求结果，子类在此基础上与UI交互*/
public class SimpleAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private static final String LOG_TAG = "SimpleAsyncHttpResponseHandler";

	public SimpleAsyncHttpResponseHandler() {
		super();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// A null body is logged as 0 bytes instead of throwing.
		Log.d(LOG_TAG, "onSuccess " + statusCode + " "
				+ (response == null ? 0 : response.length) + " bytes");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		// A missing throwable is logged as an empty string.
		Log.e(LOG_TAG, "onFailure " + statusCode + " "
				+ (e == null ? "" : e.toString()));
	}

	@Override
	public void onFinish() {
		Log.d(LOG_TAG, "onFinish");
	}

}
