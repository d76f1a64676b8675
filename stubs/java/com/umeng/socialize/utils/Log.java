/*
 * Stand-in for the Umeng share SDK's Log helper: writes through android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

	private static final String TAG = "umeng_socialize";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
