/*
 * On any broadcast it receives, creates a WeChat API instance and registers Constants.APP_ID with
 * it; the intent itself is never read.
 */
package com.ralvavo.common.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的广播注册
 * 
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp(Constants.APP_ID);
	}
}
