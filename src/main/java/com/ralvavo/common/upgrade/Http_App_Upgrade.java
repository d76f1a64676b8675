/*
 * Checks a server for a newer app version and, if one exists, asks the user whether to upgrade,
 * then downloads and installs the package. upgrade sends a GET with the local version code, and
 * the response handler passes the body to check. check parses it through ParseUpgradeJson,
 * compares version codes and shows the dialog. Confirming calls download, whose listener installs
 * the file and finishes the activity. A static mHandling flag blocks a second upgrade while one is
 * pending, and outcomes are reported to the ResponseHttpStatusInterface with empty strings.
 */
package com.ralvavo.common.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galhttprequest.GalDownLoadTask;
import com.galhttprequest.GalDownloadParams;
import com.galhttprequest.SimpleDownLoadTaskListener;
import com.loopj.android.http.RequestParams;
import com.ralvavo.flowbox.R;
import com.ralvavo.network.BaseNetwork;
import com.ralvavo.network.ResponseHttpStatusInterface;
import com.ralvavo.network.SimpleAsyncHttpResponseHandler;
import com.ralvavo.utils.CommonUtils;

import java.io.File;

import org.apache.http.Header;

/**
 * 版本升级
 * 
 */
public class Http_App_Upgrade extends BaseNetwork {

	/** 网络句柄 */
	private SimpleAsyncHttpResponseHandler mAsyncHttpResponseHandler;
	/** 下载进度 */
	private DownLoadTaskListener mDownLoadTaskListener;

	/**
	 * Static, so the guard is shared by every instance, and upgrade returns early while it is
	 * true. It is cleared when the request finishes or fails, by the dialog buttons, by check's
	 * early exits and by the download listener.
	 */
	protected static boolean mHandling = false;

	/**
	 * Set by each upgrade call; when false, download and a failed download show no toast.
	 */
	protected boolean mIsShowToast = true;

	/** 是否强制升级 */
	private int isForce = 0;
	/** 程序下载地址 */
	private String mDownloadUrl = "";
	

	/**
	 * Read for the channel lookup, and finished by the download listener once the package has been
	 * passed to setupApk.
	 */
	private Activity mActivity;

	/*
	 * 构造函数.
	 */
	public Http_App_Upgrade(Activity activity, Context context,
			ResponseHttpStatusInterface httpStatusHandler) {
		// The progress listener and the response handler are built once here, so every upgrade
		// call on this instance reuses the same handler.
		super(context, httpStatusHandler);

		mActivity = activity;

		// 下载进度
		mDownLoadTaskListener = new DownLoadTaskListener(mContext);


		// 网络句柄
		mAsyncHttpResponseHandler = new SimpleAsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (null != mHttpStatusHandler) {
					mHttpStatusHandler.onStart_For_Http();
				}
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after both success and failure, so the guard is
				// released here even while the dialog is still open.
				super.onFinish();

				mHandling = false;
			}

			@Override
			public void onRetry(int retryNo) {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);

				if (null != mHttpStatusHandler) {
					try {
						// Any exception from here on, including one thrown inside check, is only
						// printed, so on that path no callback reaches the status handler.
						String strResponse = new String(response, "UTF-8");
						
						//处理渠道信息
						String channel = CommonUtils.getChannel(mActivity);
						// For these two channel values the version check is skipped, and the
						// caller just receives a success with an empty string.
						if (channel.equals("360") || channel.equals("baidu")) {
							if (null != mHttpStatusHandler) {
								mHttpStatusHandler.onSuccess_For_Http("");
							}
							return;
						}

						check(strResponse);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);

				if (null != mHttpStatusHandler) {
					mHttpStatusHandler.onFailure_For_Http("");
				}

				mHandling = false;
			}
		};

	}

	/**
	 * The title depends on isForce, which check sets just before calling: 1 gives the forced
	 * wording and any other value the optional one. The message is the server's info text.
	 * Confirming calls download with the mDownloadUrl stored by that same check call.
	 */
	private void showUpdateDialog(String strShowInfo) {
		String strTitle = "";
		if (isForce == 1) {
			strTitle = "您需要更新版本，才能继续使用";
		} else {
			strTitle = "检测到新版本,确定升级吗?";
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(strTitle);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setMessage(strShowInfo);

		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK;
			}
		});

		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mHandling = false;

				dialog.cancel();
				download(mDownloadUrl);
			}
		});

		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});

		// The cancel button is added only when isForce is 0. It reports failure so the caller
		// learns the user declined. With any other value, confirm is the only button.
		if (isForce == 0) {
			// 强制升级不能点取消
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mHandling = false;
					if (null != mHttpStatusHandler) {
						mHttpStatusHandler.onFailure_For_Http("");
					}
					dialog.cancel();
				}
			});
		}

		alertDialog.setCancelable(false);
		AlertDialog dialg = alertDialog.create();
		dialg.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * The package is always written to telephonebox.apk in the workspace directory.
	 * GalDownLoadTask runs asynchronously, and its outcome arrives at DownLoadTaskListener.
	 */
	public void download(String url) {

		if (mIsShowToast) {
			Toast.makeText(mContext, "后台更新中...", Toast.LENGTH_SHORT).show();
		}
		String strFileName = String.format("%s/telephonebox.apk", CommonUtils.getWorkspaceDir(mContext));
		File file = new File(strFileName);
		// An earlier package is removed first so the download starts from an empty file; if no
		// file exists, nothing happens.
		file.delete();

		String strTitle = mContext.getString(R.string.app_name);
		GalDownloadParams params = new GalDownloadParams(url, strTitle,
				strFileName, mContext, 1);
		GalDownLoadTask task = new GalDownLoadTask(mContext, mDownLoadTaskListener);
		task.execute(params);
	}

	/**
	 * A null bean (parse failure or a nonzero result code) and an unreadable local version code
	 * are both reported as success with an empty string, meaning no upgrade, and the guard is
	 * released.
	 */
	public void check(String response) {
		UpgradeBean upgradeBean = ParseUpgradeJson.ParseUpgrade(response);
		if (null == upgradeBean) {
			if (null != mHttpStatusHandler) {
				mHttpStatusHandler.onSuccess_For_Http("");
			}
			mHandling = false;

			return;
		}

		int localVersionCode;
		try {
			// 本地版本号
			localVersionCode = CommonUtils.getVersionCode(mContext);
		} catch (Exception e) {
			if (null != mHttpStatusHandler) {
				mHttpStatusHandler.onSuccess_For_Http("");
			}
			mHandling = false;

			return;
		}

		// 网络版本号
		Integer networkVersionCode = upgradeBean.getVersion();
		mDownloadUrl = upgradeBean.getUrl();

		// Example: local 5 and server 6 shows the dialog, while server 5 or 4 reports success as
		// already up to date.
		if (networkVersionCode > localVersionCode) { // 服务器版本号比客户端版本号高
			int tag = upgradeBean.getForce(); // 判断是否强制升级
			isForce = tag;

			String temp = upgradeBean.getInfo();
			showUpdateDialog(temp); // 提示有新版本
		} else {
			// "已经是最新版本"
			if (null != mHttpStatusHandler) {
				mHttpStatusHandler.onSuccess_For_Http("");
			}
			mHandling = false;
		}
	}

	/**
	 * 设置网络状态监听接口.
	 * 
	 * @param httpStatusHandler
	 *            : 网络请求状况监听接口实例.
	 */
	public boolean setHttpStatusListener(ResponseHttpStatusInterface httpStatusHandler) {

		// Every callback reads this field, so the new handler also receives the results of a
		// request already in flight.
		mHttpStatusHandler = httpStatusHandler;
		return true;
	}

	/**
	 * 取消与指定的handler相关联的网络请求
	 * 
	 * @param handler
	 *            : 指定的handler
	 */
	@Override
	public void cancelRequest(Context handler) {

		mHttpClient.cancelRequests(handler, true);
	}

	/**
	 * Sends the local version code and a fixed appid of 1 as query parameters.
	 */
	public void upgrade(boolean isShowToast) {
		if (mHandling) {
			return;
		}

		mIsShowToast = isShowToast;
		mHandling = true;

		String url = "https://www.upgrade-server.example/api/app_update";

		try {
			RequestParams params = new RequestParams();
			int localAppVersionCode = CommonUtils.getVersionCode(mContext);
			params.put("version", localAppVersionCode); // 本地版本号
			params.put("appid", 1);

			mHttpClient.get(mContext, url, params, mAsyncHttpResponseHandler);
		} catch (Exception e) {

			// If the version code cannot be read, no request is sent; the guard is released
			// without any callback to the status handler.
			mHandling = false;

		}
	}

	/**
	 * 
	 * ClassName: DownLoadTaskListener 处理下载任务的监听器
	 */
	private class DownLoadTaskListener extends SimpleDownLoadTaskListener {
		public DownLoadTaskListener(Context context) {
			super(context);
		}

		/**
		 * On success the guard is released, the downloaded file is handed to setupApk, and the
		 * activity is finished.
		 */
		@Override
		public void onLoadFinish(Context context, GalDownloadParams param) {
			super.onLoadFinish(context, param);

			mHandling = false;
			CommonUtils.setupApk(mContext, param.getFileName());

			if (null != mActivity) {
				mActivity.finish();
			}
		}

		@Override
		public void onLoadFailed(Context context, GalDownloadParams param,
				int errorCode) {
			super.onLoadFailed(context, param, errorCode);

			mHandling = false;

			if (mIsShowToast) {
				Toast.makeText(mContext, "获取安装包失败！", Toast.LENGTH_SHORT)
						.show();
			}

			if (null != mHttpStatusHandler) {
				mHttpStatusHandler.onFailure_For_Http("");
			}
		}

		@Override
		public void onLoadCancel(Context context, GalDownloadParams param) {
			super.onLoadCancel(context, param);

			// A cancelled download only releases the guard; neither a toast nor a callback
			// follows.
			mHandling = false;
		}
	}
}
