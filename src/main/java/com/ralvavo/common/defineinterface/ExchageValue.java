/*
 * Callback that receives a single value of type T.
 */
package com.ralvavo.common.defineinterface;

public interface ExchageValue<T> {
	public void onValue(T value);
}
