/*
 * Holds one integer payment result code under the tag "WxPay"; each setmCode stores the code and
 * then calls dataChange.
 */
package com.ralvavo.common.wxpay;

import com.ralvavo.Observable.BaseObservable;

/**
 * 微信支付结果Observable
 * 
 *
 */
public class WxPayObservable extends BaseObservable {

	private int mCode;
	
	public WxPayObservable() {
		setTag("WxPay");
	}
	
	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
		dataChange();
	}

}
