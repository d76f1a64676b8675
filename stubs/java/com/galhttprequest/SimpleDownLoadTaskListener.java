/*
 * Replacement for GalHttpRequest's SimpleDownLoadTaskListener: what a GalDownLoadTask tells
 * about its download, on the main thread. Every method does nothing here; callers override
 * what they need.
 */
package com.galhttprequest;

import android.content.Context;

public class SimpleDownLoadTaskListener {

	protected final Context mContext;

	public SimpleDownLoadTaskListener(Context context) {
		mContext = context;
	}

	public void onLoadFinish(Context context, GalDownloadParams param) {
	}

	/** errorCode is the HTTP status when the server refused, else -1. */
	public void onLoadFailed(Context context, GalDownloadParams param, int errorCode) {
	}

	public void onLoadCancel(Context context, GalDownloadParams param) {
	}
}
