/*
 * The two payment choices offered by PaySelectDialog.
 */
package com.dialog;

public enum PaySelectEnum {
	ALIPAY, WXPAY
}
