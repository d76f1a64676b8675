/*
 * Unified payment order from the page's unifiedPay(json): order id, return page, subject, body,
 * amount in yuan, the Alipay notify URL and a WeChat prepay id already obtained by the server.
 */
package com.ralvavo.datacenter.bean;

/**
 * 统一支付订单（页面通过unifiedPay(json)传入的JSON）
 * 
 */
public class UnifiedPay {

	/** 订单号 */
	private String id;
	/** 支付完成后返回的页面 */
	private String return_url;
	/** 商品名称 */
	private String subject;
	/** 商品描述 */
	private String body;
	/** 金额（元） */
	private double total_fee;
	/** 支付宝异步回调地址 */
	private String notify_url;
	/** 微信预支付交易会话ID（服务器统一下单所得） */
	private String prepayid;

	public String getId() {
		return id;
	}

	public String getReturn_url() {
		return return_url;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public double getTotal_fee() {
		return total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	/**
	 * WxPay.unifiedPay hands this value straight to WeChat, with no order step of its own.
	 */
	public String getPrepayid() {
		return prepayid;
	}

}
