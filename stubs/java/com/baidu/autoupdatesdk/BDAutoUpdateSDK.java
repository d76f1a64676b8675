/*
 * Stand-in for the Baidu auto-update SDK. Baidu's update service can't be had: a check finds
 * no newer version, so no update dialog shows, and the callback hears the check is over.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	private static int sCompletedChecks;

	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		if (callback != null) {
			callback.onCheckComplete();
			sCompletedChecks++;
		}
	}

	/** How many checks have called back their callback so far. */
	public static int getCompletedChecks() {
		return sCompletedChecks;
	}
}
