/*
 * Pays through WeChat in two steps. payMoney builds a sorted, signed unified-order request, posts
 * it as XML on a worker thread and pulls out the prepay_id; unifiedPay instead takes a prepay_id
 * the server already obtained. Both paths end in sendPayReq, which signs a PayReq, hands it to the
 * WeChat app and waits on the application-wide WxPayObservable for the code that
 * WXPayEntryActivity stores there. Results reach the caller's Handler as a message with what set
 * to PAY_FLAG and an Integer code, and failures before WeChat is reached are reported as -1. The
 * signing, nonce and XML helpers are static and shared by both signing steps.
 */
package com.ralvavo.common.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvavo.common.alipay.Pay;
import com.ralvavo.common.pay.IPay;
import com.ralvavo.commonenum.FeeType;
import com.ralvavo.datacenter.bean.UnifiedPay;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.network.ApiUrl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：统一下单取得prepay_id，生成PayReq交给微信；微信的支付结果由WXPayEntryActivity交给WxPayObservable，
 * 再通过Handler返回（what为PAY_FLAG，obj为Integer类型的微信返回码，0为支付成功）
 * 
 */
public class WxPay implements IPay {
	private static final String LOG_TAG = "WxPay";

	/**
	 * Message.what for every payment result sent by sendResult; WxPayUtils only handles messages
	 * that carry this value.
	 */
	public static final int PAY_FLAG = 1;

	/** 微信支付统一下单接口 */
	public static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	@Override
	public void payMoney(final Activity context, FeeType feeType,
			double total, String orderid, String payscripe,
			final Handler handler) {
		// 统一下单参数，按参数名排序（微信限制商品描述及附加数据的长度，订单数据payscripe不上传，
		// 服务器凭订单号取得订单）
		final TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("appid", Constants.APP_ID);
		params.put("body", Pay.getSubject(feeType));
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", genNonceStr());
		params.put("notify_url", getNotifyUrl(feeType));
		params.put("out_trade_no", orderid);
		params.put("spbill_create_ip", "127.0.0.1");
		// 金额单位为分
		params.put("total_fee", String.valueOf(Math.round(total * 100)));
		params.put("trade_type", "APP");
		// The signature has to be computed after every other parameter is in the map; sign itself
		// is added only after genSign returns, so it is never part of its own input.
		params.put("sign", genSign(params));

		// 统一下单为网络操作，在子线程中进行
		new Thread(new Runnable() {

			@Override
			public void run() {
				// getPrepayId does blocking network I/O, so it runs on this worker thread, and
				// only the result is posted back to the UI thread.
				final String prepayId = getPrepayId(toXml(params));
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// getPrepayId returns null on any network, parse or business failure, and
						// all of those are reported the same way as a WeChat error, code -1.
						if (prepayId == null) {
							sendResult(handler, -1);
							return;
						}
						sendPayReq(context, prepayId, handler);
					}
				});
			}
		}).start();
	}

	@Override
	public void unifiedPay(Activity context, UnifiedPay unifiedPay,
			Handler handler) {
		// 统一支付的订单已由服务器下单
		sendPayReq(context, unifiedPay.getPrepayid(), handler);
	}

	/**
	 * 生成PayReq并发给微信，等待WXPayEntryActivity返回的支付结果
	 */
	private void sendPayReq(Activity context, String prepayId,
			final Handler handler) {
		// The API object is created without an app id, so registerApp has to follow before sendReq
		// can be used.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(Constants.APP_ID);

		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// The timestamp is in seconds, not milliseconds: 1425416767000 ms becomes "1425416767".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// This second signature uses its own lowercase key names (noncestr, partnerid, prepayid,
		// package), not the unified-order names. The TreeMap orders them as appid, noncestr,
		// package, partnerid, prepayid, timestamp before genSign joins them.
		TreeMap<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = genSign(signParams);

		// The observable belongs to the application, so it outlives this Activity and is shared
		// with WXPayEntryActivity, which stores the returned code there.
		final WxPayObservable wxPayObservable = ((TheApplication) context
				.getApplication()).getmWxPayObservable();
		// The observer removes itself on its first update. A later payment therefore does not also
		// report to this call's handler, and each call gets exactly one result through this path.
		Observer observer = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				// 每次支付只接收一次结果
				wxPayObservable.deleteObserver(this);
				sendResult(handler, wxPayObservable.getmCode());
			}
		};
		// The observer is registered before sendReq so it is already in place when the entry
		// activity reports back.
		wxPayObservable.addObserver(observer);

		// When sendReq returns false, WeChat never received the request, so no callback will come;
		// the observer is removed and -1 is reported at once.
		if (!msgApi.sendReq(req)) {
			wxPayObservable.deleteObserver(observer);
			sendResult(handler, -1);
		}
	}

	/**
	 * Builds the single result message: what is PAY_FLAG and obj is the boxed code (0 success, -1
	 * error, -2 cancelled).
	 */
	private void sendResult(Handler handler, int code) {
		Message msg = new Message();
		msg.what = PAY_FLAG;
		msg.obj = Integer.valueOf(code);
		handler.sendMessage(msg);
	}

	/**
	 * 向微信统一下单，返回prepay_id，失败时返回null
	 */
	private String getPrepayId(String xml) {
		try {
			// The request XML is POSTed in UTF-8 with 15-second connect and read timeouts, and the
			// whole response body is buffered before it is parsed.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					UNIFIED_ORDER_URL).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(xml.getBytes("UTF-8"));
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();

			String content = new String(bos.toByteArray(), "UTF-8");
			// Both return_code (communication) and result_code (business) must be exactly
			// "SUCCESS"; a missing tag reads as null and also fails, and the whole body is logged.
			if (!"SUCCESS".equals(getXmlValue(content, "return_code"))
					|| !"SUCCESS".equals(getXmlValue(content, "result_code"))) {
				Log.e(LOG_TAG, "unifiedorder failed: " + content);
				return null;
			}
			// This is still null if the response has no prepay_id tag, and payMoney treats that as
			// a failure too.
			return getXmlValue(content, "prepay_id");
		} catch (Exception e) {
			// Every exception, including timeouts and non-2xx responses surfacing from
			// getInputStream, is logged and turned into null.
			Log.e(LOG_TAG, "unifiedorder failed: " + e.toString());
			return null;
		}
	}

	/**
	 * 取出 <name>value</name> 或 <name><![CDATA[value]]></name> 中的value
	 */
	private static String getXmlValue(String xml, String name) {
		// Only the first occurrence of the tag is used, and the match is literal, so a tag with
		// attributes is not found. If the tag is missing or its close comes first, the result is
		// null.
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		if (start < 0 || end < start) {
			return null;
		}
		// Skips the '<' and '>' around the name: for "<prepay_id><![CDATA[wx1]]></prepay_id>" the
		// inner text is "<![CDATA[wx1]]>". Removing the 9-character CDATA opener and the
		// 3-character closer then leaves "wx1".
		String value = xml.substring(start + name.length() + 2, end).trim();
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			value = value.substring(9, value.length() - 3);
		}
		return value;
	}

	/**
	 * Each value is wrapped in CDATA and written in map iteration order; the TreeMap passed in
	 * makes that sorted by key.
	 */
	private static String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("<" + entry.getKey() + "><![CDATA[" + entry.getValue()
					+ "]]></" + entry.getKey() + ">");
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * 签名：参数按参数名排序后拼接，加上API密钥后MD5，转为大写
	 */
	private static String genSign(TreeMap<String, String> params) {
		// Every entry is appended in key order, and the key goes last: {a=1, b=2} gives
		// "a=1&b=2&key=<API key>", which is MD5-hashed and upper-cased.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey());
			sb.append('=');
			sb.append(entry.getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constants.API_KEY);
		return md5(sb.toString()).toUpperCase();
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or an empty string if hashing
	 * fails.
	 */
	private static String md5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes from formatting as sign-extended ints, so
				// every byte gives exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The nonce is the MD5 hex of a random integer from 0 to 9999, so it is always 32 characters
	 * long.
	 */
	private static String genNonceStr() {
		Random random = new Random();
		return md5(String.valueOf(random.nextInt(10000)));
	}

	/**
	 * 各类型的微信支付异步回调地址
	 */
	private static String getNotifyUrl(FeeType feeType) {
		// Fee and coupon have their own callback URLs; every other FeeType falls through to the
		// general WeChat notify URL.
		if (feeType == FeeType.Fee) {
			return ApiUrl.WX_FARE_NOTIFY_URL;
		} else if (feeType == FeeType.coupon) {
			return ApiUrl.WX_COUPON_NOTIFY_URL;
		}
		return ApiUrl.WX_NOTIFY_URL;
	}

}
