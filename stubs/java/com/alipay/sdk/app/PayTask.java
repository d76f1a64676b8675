/*
 * Stand-in for the Alipay SDK's PayTask, the billing host that pays an order. With no Alipay
 * account here every payment answers 6001 (cancelled by the user, unpaid), unless a test called
 * setPayAnswer, which sets the result status of the next payment only. A 9000 (paid) answer's
 * result echoes the order it paid. lastOrder() is the order info last handed over.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String sPayAnswer;
	private static String sLastOrder;

	public PayTask(Activity activity) {
	}

	/** The result status (e.g. "9000" paid, "8000" in progress, "4000" failed) of the next payment. */
	public static synchronized void setPayAnswer(String resultStatus) {
		sPayAnswer = resultStatus;
	}

	/** The order info the last payment was asked for (null when none yet). */
	public static synchronized String lastOrder() {
		return sLastOrder;
	}

	private static synchronized String takePayAnswer(String orderInfo) {
		sLastOrder = orderInfo;
		String status = sPayAnswer == null ? "6001" : sPayAnswer;
		sPayAnswer = null;
		return status;
	}

	/** Pays the order; blocks like the SDK, so it is called off the main thread. */
	public String pay(String orderInfo) {
		String status = takePayAnswer(orderInfo);
		String memo;
		if ("9000".equals(status)) {
			memo = "";
		} else if ("6001".equals(status)) {
			memo = "用户中途取消";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else {
			memo = "订单支付失败";
		}
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
