package com.ralvavo.common.wxpay;

/**
 * 微信支付使用的常量
 *
 */
public class Constants {

	/** 微信开放平台APP_ID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/** 微信支付商户号 */
	public static final String MCH_ID = "YOUR_MCH_ID";
	/** 微信支付API Key */
	public static final String API_KEY = "YOUR_API_KEY";

}
