/*
 * Observable that other code triggers with dataChange() to wake every registered Observer. setTag
 * changes only the log tag.
 */
package com.ralvavo.Observable;

import android.util.Log;

import java.util.Observable;

/**
 * 数据变化的Observable基类：dataChange()通知所有的Observer
 *
 */
public class BaseObservable extends Observable {

	private String TAG = "BaseObservable";

	public void setTag(String tag) {
		this.TAG = tag;
	}

	/**
	 * 数据有变化，通知所有的观察者
	 */
	public void dataChange() {
		Log.d(TAG, "dataChange, observers: " + countObservers());
		// java.util.Observable's notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers();
	}
}
