/*
 * Callback base class; its onReceive does nothing until a subclass overrides it.
 */
package com.dialog;

import android.content.Context;

public class PaySelectResultReceiver {
	public void onReceive(Context context, PaySelectEnum paySelectResult) {
	}
}
