/*
 * Stand-in for the Umeng share SDK's SocializeListeners: SnsPostListener hears a share start
 * and its platform's answer (a status code, 200 when shared).
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
	}
}
