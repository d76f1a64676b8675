/*
 * Routes a unified payment request to the matching payment class. ALIPAY goes to a new Pay and
 * WXPAY goes to a new WxPay, each given the same Activity, UnifiedPay and Handler. Any other
 * selection, including null, does nothing.
 */
package com.ralvavo.common.pay;

import android.app.Activity;
import android.os.Handler;

import com.dialog.PaySelectEnum;
import com.ralvavo.common.alipay.Pay;
import com.ralvavo.common.wxpay.WxPay;
import com.ralvavo.datacenter.bean.UnifiedPay;

/**
 * 统一支付工具类；
 * 
 */
public class UnifiedPayUtils {
	/**
	 * 统一支付；
	 * 
	 * @param context
	 * @param paySelect
	 * @param unifiedPay
	 * @param handler
	 */
	public static void unifiedPay(Activity context, PaySelectEnum paySelect,
			UnifiedPay unifiedPay, Handler handler) {
		if (paySelect == PaySelectEnum.ALIPAY) {
			// 支付宝
			Pay pay = new Pay();
			pay.unifiedPay(context, unifiedPay, handler);
		} else if (paySelect == PaySelectEnum.WXPAY) {
			// 微信
			WxPay wx = new WxPay();
			wx.unifiedPay(context, unifiedPay, handler);
		}
	}
}
