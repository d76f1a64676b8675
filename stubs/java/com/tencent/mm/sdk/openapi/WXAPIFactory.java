/*
 * Stand-in for the WeChat SDK's WXAPIFactory. The WeChat app is a host program: it counts as
 * installed when the PackageManager knows "com.tencent.mm". A pay request, as WeChat would,
 * answers through the caller's <package>.wxapi.WXPayEntryActivity, started with the answer in
 * its extras (read back by handleIntent). WeChat here has no account to pay with: the answer
 * is -2 (cancelled, unpaid) unless a test called setPayAnswer, which sets the answer of the
 * next pay request only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_TYPE = "wxapi_stand_in_type";
	private static final String EXTRA_CODE = "wxapi_stand_in_errcode";
	private static final String EXTRA_STR = "wxapi_stand_in_errstr";
	private static final String EXTRA_PREPAY = "wxapi_stand_in_prepayid";

	private static Integer sPayAnswer;
	private static String sRegisteredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	/** The WeChat answer (0 paid, -1 error, -2 cancelled) to the next pay request. */
	public static synchronized void setPayAnswer(int errCode) {
		sPayAnswer = errCode;
	}

	/** The app id WeChat last accepted by registerApp (null when none). */
	public static synchronized String getRegisteredAppId() {
		return sRegisteredAppId;
	}

	private static synchronized void setRegisteredAppId(String appId) {
		sRegisteredAppId = appId;
	}

	private static synchronized int takePayAnswer() {
		int code = sPayAnswer == null ? -2 : sPayAnswer;
		sPayAnswer = null;
		return code;
	}

	private static class Api implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		Api(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			if (appId == null || !isWXAppInstalled()) {
				return false;
			}
			setRegisteredAppId(appId);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only a PayReq goes through. Any other request, such as a share, gives false here,
			// where the SDK would hand it to WeChat.
			if (mAppId == null || !(req instanceof PayReq) || !req.checkArgs() || !isWXAppInstalled()) {
				return false;
			}
			int code = takePayAnswer();
			String pkg = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_CODE, code);
			intent.putExtra(EXTRA_STR, code == 0 ? "" : code == -2 ? "cancelled" : "pay failed");
			intent.putExtra(EXTRA_PREPAY, ((PayReq) req).prepayId);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_STR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY);
			handler.onResp(resp);
			return true;
		}
	}
}
