/*
 * Replacement for the Umeng feedback SDK's FeedbackAgent. The customer-service server can't be
 * had: the conversation is kept on the device (see model.Conversation).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.push.FeedbackPush;

public class FeedbackAgent {

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Lets developer replies come in by push. */
	public void openFeedbackPush() {
		FeedbackPush.getInstance(mContext).setOpen(true);
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(mContext);
	}
}
