/*
 * Stand-in for the Umeng share SDK's platform handler: one platform's app id, key and target
 * url; addToSocialSDK puts the platform on the share panel (SocializeConfig).
 */
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	protected final String mAppId;
	protected final String mAppKey;
	private String mTargetUrl;

	protected UMSsoHandler(Context context, String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public abstract SHARE_MEDIA getPlatform();

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addHandler(this);
	}
}
