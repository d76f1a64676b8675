/*
 * Replacement for the Umeng feedback SDK's FeedbackPush: keeps whether developer replies may
 * come in by push (no push server here; the replies reach the conversation through the app).
 */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

	private static FeedbackPush sInstance;

	private boolean mOpen;

	public static synchronized FeedbackPush getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FeedbackPush();
		}
		return sInstance;
	}

	/** Starts feedback push; open says whether it is switched on from the start. */
	public void init(boolean open) {
		mOpen = open;
	}

	public void setOpen(boolean open) {
		mOpen = open;
	}

	public boolean isOpen() {
		return mOpen;
	}
}
