/*
 * Gives an Activity a simple WeChat payment call and fans the result out to listeners. PayMoney
 * starts a WxPay, whose result message arrives on mHandler on the main looper; the handler reduces
 * the WeChat code to success or failure and calls each registered PayMoneyResultReceiver with the
 * Activity. Receivers should be added before paying.
 */
package com.ralvavo.common.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavo.common.pay.PayMoneyResultReceiver;
import com.ralvavo.commonenum.FeeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信支付工具类：支付完成后通过PayMoneyResultReceiver返回支付结果
 * 
 */
public class WxPayUtils {

	private Activity mActivity;
	private List<PayMoneyResultReceiver> mPayMoneyResultReceivers = new ArrayList<PayMoneyResultReceiver>();

	/** 微信返回的结果在主线程中处理 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// Only PAY_FLAG messages are handled. Code 0 means success, and any other code, such as -1
		// (error) or -2 (cancelled), is reported as failure.
		public void handleMessage(Message msg) {
			if (msg.what == WxPay.PAY_FLAG) {
				// 0:支付成功，-1:错误，-2:用户取消
				Integer nRetCode = (Integer) msg.obj;
				notifyPayMoneyResult(nRetCode.intValue() == 0);
			}
		}
	};

	public WxPayUtils(Activity activity) {
		mActivity = activity;
	}

	public void addPayMoneyResultReceiver(PayMoneyResultReceiver receiver) {
		// Null receivers and receivers already in the list are ignored, so each receiver hears a
		// result only once.
		if (receiver != null && !mPayMoneyResultReceivers.contains(receiver)) {
			mPayMoneyResultReceivers.add(receiver);
		}
	}

	/**
	 * 支付
	 * 
	 * @param feeType
	 *            类型，决定商品名称及异步回调地址
	 * @param money
	 *            金额（元）
	 * @param orderId
	 *            订单号
	 * @param data
	 *            订单数据
	 */
	public void PayMoney(FeeType feeType, double money, String orderId,
			String data) {
		// A new WxPay is created for each payment; the results are shared only through mHandler.
		WxPay wxPay = new WxPay();
		wxPay.payMoney(mActivity, feeType, money, orderId, data, mHandler);
	}

	private void notifyPayMoneyResult(boolean isSuccess) {
		for (PayMoneyResultReceiver receiver : mPayMoneyResultReceivers) {
			// Receivers are called on the main thread, in the order they were added.
			receiver.onReceive(mActivity, isSuccess);
		}
	}

}
