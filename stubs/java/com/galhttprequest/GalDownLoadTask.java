/*
 * Replacement for GalHttpRequest's GalDownLoadTask: downloads a url into a file on a
 * background thread (HttpURLConnection) and tells the listener, on the main thread, of its
 * end: finished, or failed (the partial file is removed).
 */
package com.galhttprequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalDownLoadTask {

	private final Context mContext;
	private final SimpleDownLoadTaskListener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public GalDownLoadTask(Context context, SimpleDownLoadTaskListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void execute(final GalDownloadParams params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(params);
			}
		}, "GalDownLoadTask").start();
	}

	private void download(final GalDownloadParams params) {
		File file = new File(params.getFileName());
		HttpURLConnection conn = null;
		int error = -1;
		try {
			conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				error = status;
				throw new java.io.IOException("HTTP " + status);
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			post(new Runnable() {
				public void run() {
					mListener.onLoadFinish(mContext, params);
				}
			});
		} catch (Exception e) {
			android.util.Log.e("GalDownLoadTask", params.getUrl() + ": " + e);
			file.delete();
			final int code = error;
			post(new Runnable() {
				public void run() {
					mListener.onLoadFailed(mContext, params, code);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(Runnable r) {
		if (mListener != null) {
			mMainHandler.post(r);
		}
	}
}
