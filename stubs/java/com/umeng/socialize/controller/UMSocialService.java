/*
 * Stand-in for the Umeng share SDK's share service. There is no share panel or platform app
 * here: it keeps the content set for each platform (readable by getShareContent), openShare
 * records that the panel was opened and with which listener, and answer(platform, code) plays
 * the chosen platform's app answering (200 = shared): the listener gets onStart and
 * onComplete(platform, code, entity). Only a platform the open panel offers can answer.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private final String mDescriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> mContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private Activity mShareActivity;
	private SnsPostListener mListener;

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public void setShareMedia(BaseShareContent content) {
		mContents.put(content.getTargetPlatform(), content);
	}

	public BaseShareContent getShareContent(SHARE_MEDIA platform) {
		return mContents.get(platform);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void openShare(Activity activity, SnsPostListener listener) {
		mShareActivity = activity;
		mListener = listener;
	}

	/** True from openShare until a platform answers. */
	public boolean isShareOpened() {
		return mShareActivity != null;
	}

	/** The chosen platform's app answers with a status code; false when it could not have been chosen. */
	public boolean answer(SHARE_MEDIA platform, int code) {
		if (mShareActivity == null || !getConfig().getPlatforms().contains(platform)) {
			return false;
		}
		SnsPostListener listener = mListener;
		mShareActivity = null;
		mListener = null;
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, code, new SocializeEntity(mDescriptor));
		}
		return true;
	}
}
