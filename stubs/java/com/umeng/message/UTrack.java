/*
 * Stand-in for the Umeng push SDK's UTrack, which reports message clicks to Umeng: here the
 * clicked messages are kept in a list that getClickedMessages() gives back.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

	private static UTrack sInstance;
	private final List<UMessage> mClicked = new ArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UTrack();
		}
		return sInstance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		mClicked.add(msg);
	}

	public synchronized List<UMessage> getClickedMessages() {
		return new ArrayList<UMessage>(mClicked);
	}
}
