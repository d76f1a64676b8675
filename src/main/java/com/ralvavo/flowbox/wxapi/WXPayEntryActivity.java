/*
 * Entry screen that receives WeChat's callback. It passes the launching intent, and any later one,
 * to the WeChat API. For a payment response it stores the error code in the application's
 * WxPayObservable, where the observer registered by WxPay.sendPayReq picks it up, and then it
 * closes itself.
 */
package com.ralvavo.flowbox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvavo.common.wxpay.Constants;
import com.ralvavo.flowbox.TheApplication;

/**
 * 微信支付结果的回调页面：把微信返回码交给WxPayObservable后关闭
 * 
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike WxPay, this creates the API with the app id so handleIntent can check and parse
		// WeChat's intent.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// handleIntent calls onReq or onResp on this Activity with the parsed request or response.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the Activity is reused and a new callback
		// arrives.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are forwarded; other response types are dropped, but the screen
		// still closes below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0:支付成功，-1:错误，-2:用户取消
			((TheApplication) getApplication()).getmWxPayObservable()
					.setmCode(resp.errCode);
		}
		finish();
	}
}
