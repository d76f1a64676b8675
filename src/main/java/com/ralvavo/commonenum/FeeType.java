package com.ralvavo.commonenum;

/**
 * 类型
 * 
 *
 */
public enum FeeType {
	/** 流量 */
	Flow,
	/** 话费 */
	Fee,
	/** 优惠券 */
	coupon;

}
