/*
 * Replacement for GalHttpRequest's GalDownloadParams: what one download fetches (url) and
 * where it is saved (file name). The title, context and display mode that callers give are
 * not read here.
 */
package com.galhttprequest;

import android.content.Context;

public class GalDownloadParams {

	private final String mUrl;
	private final String mFileName;

	public GalDownloadParams(String url, String title, String fileName, Context context, int mode) {
		mUrl = url;
		mFileName = fileName;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFileName() {
		return mFileName;
	}
}
