/*
 * Starts an Alipay payment from either a fee type or a UnifiedPay record. Both paths build the
 * same quoted key=value order string with getOrderInfo and run the SDK's blocking PayTask.pay on a
 * new thread. The raw result string goes back to the caller's Handler as a message whose what is
 * SDK_PAY_FLAG. The fee type picks both the subject text and the notify URL, with data recharge as
 * the fallback.
 */
package com.ralvavo.common.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ralvavo.common.pay.IPay;
import com.ralvavo.commonenum.FeeType;
import com.ralvavo.datacenter.bean.UnifiedPay;
import com.ralvavo.network.ApiUrl;

import java.util.Locale;

/**
 * 支付宝支付：生成订单信息，交给支付宝SDK，支付结果通过Handler返回（what为SDK_PAY_FLAG，obj为支付宝返回的结果串）
 * 
 */
public class Pay implements IPay {

	/** 合作者身份ID（签约后由支付宝分配） */
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	/** 收款支付宝账号 */
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * Message code that PayUtils checks to recognize a payment result.
	 */
	public static final int SDK_PAY_FLAG = 1;

	@Override
	public void payMoney(Activity context, FeeType feeType, double total,
			String orderid, String payscripe, Handler handler) {
		// The subject and the notify URL come from the fee type; payscripe becomes the order body.
		String orderInfo = getOrderInfo(orderid, getSubject(feeType),
				payscripe, total, getNotifyUrl(feeType));
		pay(context, orderInfo, handler);
	}

	@Override
	public void unifiedPay(Activity context, UnifiedPay unifiedPay,
			Handler handler) {
		String orderInfo = getOrderInfo(unifiedPay.getId(),
				unifiedPay.getSubject(), unifiedPay.getBody(),
				unifiedPay.getTotal_fee(), unifiedPay.getNotify_url());
		pay(context, orderInfo, handler);
	}

	/**
	 * 调用支付宝SDK支付（耗时操作，在子线程中进行）
	 */
	private void pay(final Activity context, final String payInfo,
			final Handler handler) {
		// PayTask.pay blocks until the user leaves the payment screen, so it runs on its own
		// thread. The result reaches the caller only through the handler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The message goes to whatever looper the caller's handler is bound to, so the
				// receiving code runs there and not on the pay thread.
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 生成订单信息
	 */
	public static String getOrderInfo(String orderId, String subject,
			String body, double price, String notifyUrl) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额（元，两位小数）
		orderInfo += "&total_fee=" + "\""
				+ String.format(Locale.US, "%.2f", price) + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// Every value is wrapped in double quotes and joined with &. The amount goes through
		// Locale.US, so 12.5 becomes "12.50" with a dot whatever the device locale.
		return orderInfo;
	}

	/**
	 * 各类型的商品名称
	 */
	public static String getSubject(FeeType feeType) {
		if (feeType == FeeType.Fee) {
			return "话费充值";
		} else if (feeType == FeeType.coupon) {
			return "优惠券";
		}
		// Any fee type other than Fee or coupon, including null, is treated as data recharge.
		return "流量充值";
	}

	/**
	 * 各类型的支付宝异步回调地址
	 */
	private static String getNotifyUrl(FeeType feeType) {
		if (feeType == FeeType.Fee) {
			return ApiUrl.NOTIFY_FEE_URL;
		} else if (feeType == FeeType.coupon) {
			return ApiUrl.NOTIFY_COUPON_URL;
		}
		// Falls back to the data recharge notify URL, in the same way as getSubject.
		return ApiUrl.NOTIFY_URL;
	}

}
