/*
 * Coupon purchase order parsed from the page's JSON: the order id and the price in yuan.
 */
package com.ralvavo.datacenter.bean;

/**
 * 优惠券购买订单（页面通过buycoupon(data)传入的JSON）
 * 
 */
public class PayCouponData {

	/** 订单号 */
	private String id;
	/** 价格（元） */
	private double fee;

	public String getId() {
		return id;
	}

	public double getFee() {
		return fee;
	}

}
