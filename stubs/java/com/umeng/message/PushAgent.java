/*
 * Stand-in for the Umeng push SDK's PushAgent. There is no push server here: it keeps whether
 * push is on and which UmengBaseIntentService gets the messages, and deliver(body) plays a push
 * arriving: it starts that service with the message JSON in the extra "body", as the SDK does.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {

	private static PushAgent sInstance;

	private final Context mContext;
	private boolean mEnabled;
	private Class<? extends UmengBaseIntentService> mServiceClass;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void enable() {
		// Only sets a flag; the SDK's enable also registers the device.
		mEnabled = true;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
		mServiceClass = serviceClass;
	}

	/** A push came in: hands it to the registered service. False when push is off or no service is set. */
	public boolean deliver(String body) {
		if (!mEnabled || mServiceClass == null) {
			return false;
		}
		Intent intent = new Intent(mContext, mServiceClass);
		intent.putExtra("body", body);
		mContext.startService(intent);
		return true;
	}
}
