/*
 * Flow purchase order parsed from the page's JSON: the order id and a nested Good with its price
 * in yuan and the boxbean amount returned. Good's picname can only be written, through its setter.
 */
package com.ralvavo.datacenter.bean;

/**
 * 流量购买订单（页面通过alipay(data)传入的JSON）
 * 
 */
public class PayData {

	/** 订单号 */
	private String orderId;
	/** 商品 */
	private Good good;

	public String getOrderId() {
		return orderId;
	}

	public Good getGood() {
		return good;
	}

	/**
	 * 流量商品
	 */
	public static class Good {
		/** 价格（元） */
		private double flowprice;
		/** 返还的宝豆 */
		private double boxbean;
		/** 渠道 */
		private String picname;

		public double getFlowprice() {
			return flowprice;
		}

		public double getBoxbean() {
			return boxbean;
		}

		public void setPicname(String picname) {
			this.picname = picname;
		}
	}

}
