/*
 * Wraps Pay for one activity. It starts a payment and turns Alipay's raw result into a success
 * flag for every registered PayMoneyResultReceiver. The handler's main looper means receivers are
 * always called on the main thread, whichever thread Pay sent the result from.
 */
package com.ralvavo.common.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvavo.common.pay.PayMoneyResultReceiver;
import com.ralvavo.commonenum.FeeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝支付工具类：支付完成后通过PayMoneyResultReceiver返回支付结果
 * 
 */
public class PayUtils {

	private Activity mActivity;
	private List<PayMoneyResultReceiver> mPayMoneyResultReceivers = new ArrayList<PayMoneyResultReceiver>();

	/** 支付宝返回的结果在主线程中处理 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Only messages tagged SDK_PAY_FLAG are treated as payment results; any other what is
			// ignored.
			if (msg.what == Pay.SDK_PAY_FLAG) {
				Result resultObj = new Result((String) msg.obj);
				// 9000:支付成功，其它均为未支付
				boolean isSuccess = "9000".equals(resultObj.getResultStatus());
				notifyPayMoneyResult(isSuccess);
			}
		}
	};

	public PayUtils(Activity activity) {
		mActivity = activity;
	}

	public void addPayMoneyResultReceiver(PayMoneyResultReceiver receiver) {
		// Null receivers and receivers already in the list are skipped, so each one is notified
		// once per result.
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
	 *            订单数据，作为商品详情
	 */
	public void PayMoney(FeeType feeType, double money, String orderId,
			String data) {
		// A new Pay is created each time; results come back through mHandler and then
		// notifyPayMoneyResult.
		Pay pay = new Pay();
		pay.payMoney(mActivity, feeType, money, orderId, data, mHandler);
	}

	private void notifyPayMoneyResult(boolean isSuccess) {
		for (PayMoneyResultReceiver receiver : mPayMoneyResultReceivers) {
			// Each receiver gets the activity given to the constructor as its context.
			receiver.onReceive(mActivity, isSuccess);
		}
	}

}
