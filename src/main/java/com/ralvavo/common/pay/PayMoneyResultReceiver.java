package com.ralvavo.common.pay;

import android.content.Context;

/**
 * 支付回调接口；
 * 
 */
public class PayMoneyResultReceiver {

	/**
	 * 支付完成后，通过回调的形式返回支付结果
	 * 
	 * @param context
	 * @param isSuccessRet
	 *            true:支付成功；false:支付失败；
	 */
	public void onReceive(Context context, boolean isSuccessRet) {

	}
}
