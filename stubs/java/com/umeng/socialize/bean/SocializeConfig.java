/*
 * Stand-in for the Umeng share SDK's SocializeConfig: which platforms the share panel offers.
 * The panel has Sina and Tencent weibo of its own; the platform handlers (UMWXHandler,
 * UMQQSsoHandler, ...) add theirs by addToSocialSDK; removePlatform takes platforms off.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {

	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();
	private final Set<SHARE_MEDIA> mRemoved = new LinkedHashSet<SHARE_MEDIA>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public synchronized void addHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getPlatform(), handler);
		mRemoved.remove(handler.getPlatform());
	}

	public synchronized void removePlatform(SHARE_MEDIA... platforms) {
		mRemoved.addAll(Arrays.asList(platforms));
	}

	public synchronized List<SHARE_MEDIA> getRemovedPlatforms() {
		return new ArrayList<SHARE_MEDIA>(mRemoved);
	}

	/** The platforms the panel shows, in order. */
	public synchronized List<SHARE_MEDIA> getPlatforms() {
		Set<SHARE_MEDIA> all = new LinkedHashSet<SHARE_MEDIA>(mHandlers.keySet());
		all.add(SHARE_MEDIA.SINA);
		all.add(SHARE_MEDIA.TENCENT);
		all.removeAll(mRemoved);
		return new ArrayList<SHARE_MEDIA>(all);
	}
}
