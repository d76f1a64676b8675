/*
 * Phone-fare top-up order parsed from the page's JSON: the order id and a nested BoxFare holding
 * the price in yuan.
 */
package com.ralvavo.datacenter.bean;

/**
 * 话费充值订单（页面通过alipayfee(data)传入的JSON）
 * 
 */
public class PayFeeData {

	/** 订单号 */
	private String orderId;
	/** 话费商品 */
	private BoxFare boxFare;

	public String getOrderId() {
		return orderId;
	}

	public BoxFare getBoxFare() {
		return boxFare;
	}

	/**
	 * 话费商品
	 */
	public static class BoxFare {
		/** 价格（元） */
		private double fareprice;

		public double getFareprice() {
			return fareprice;
		}
	}

}
