/*
 * Replacement for GalHttpRequest's GalDownloadParams: what one download fetches (url) and
 * where it is saved (file name), with the title it is shown under.
 */
package com.galhttprequest;

import android.content.Context;

public class GalDownloadParams {

	private final String mUrl;
	private final String mTitle;
	private final String mFileName;
	private final Context mContext;
	private final int mMode;

	/** mode is the caller's display choice for the download, kept as given. */
	public GalDownloadParams(String url, String title, String fileName, Context context, int mode) {
		mUrl = url;
		mTitle = title;
		mFileName = fileName;
		mContext = context;
		mMode = mode;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getFileName() {
		return mFileName;
	}

	public Context getContext() {
		return mContext;
	}

	public int getMode() {
		return mMode;
	}
}
