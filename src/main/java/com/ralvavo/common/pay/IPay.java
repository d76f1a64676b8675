package com.ralvavo.common.pay;

import android.app.Activity;
import android.os.Handler;

import com.ralvavo.commonenum.FeeType;
import com.ralvavo.datacenter.bean.UnifiedPay;

/**
 * Contract for one payment provider; each implementation reports its outcome through the supplied
 * Handler rather than a return value.
 */
public interface IPay {
	/**
	 * 支付方式，各支付方式统一使用此方式；
	 * 
	 * @param context
	 * @param feeType
	 * @param total
	 * @param orderid
	 * @param payscripe
	 * @param handler
	 */
	public void payMoney(Activity context, FeeType feeType, double total,
			String orderid, String payscripe, Handler handler);

	/**
	 * 完全统一支付方式；
	 * 
	 * @param context
	 * @param unifiedPay
	 * @param handler
	 */
	public void unifiedPay(Activity context, UnifiedPay unifiedPay,
			Handler handler);
}
