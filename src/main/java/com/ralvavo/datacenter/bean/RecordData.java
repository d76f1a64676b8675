/*
 * One purchase record kept in Preferences: order id, product name, price and purchase time,
 * exposed read-only.
 */
package com.ralvavo.datacenter.bean;

/**
 * 购买记录（保存在Preferences中的一条）
 * 
 */
public class RecordData {

	/** 订单号 */
	private String orderId;
	/** 商品名称 */
	private String name;
	/** 价格 */
	private double price;
	/** 购买时间 */
	private String time;

	public String getOrderId() {
		return orderId;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}

}
