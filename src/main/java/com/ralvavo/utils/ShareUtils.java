/*
 * Builds a share panel for WeChat friends, WeChat moments, QQ and QZone and opens it; after a
 * successful share it shows a toast, for some share types uploads the share code to the server,
 * and logs an analytics event. The constructor creates the toast and the HTTP uploader, and
 * share() stores the ShareData. share() then passes the context, ShareData, uploader, toast and
 * type code to a ySnsPostListener. The type code picks the same prefix twice: once for the target
 * URLs built in share() and once for the event tag built in onComplete().
 */
package com.ralvavo.utils;

import android.app.Activity;

import com.dialog.ShareSuccessToast;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.ralvavo.datacenter.bean.ShareData;
import com.ralvavo.flowbox.R;
import com.ralvavo.network.Http_ShareSuccess;
import com.ralvavo.network.ResponseHttpStatusInterface;

import java.util.Properties;

public class ShareUtils {

	private Activity mContext;
	private ShareData mShareData;

	private ShareSuccessToast mShareSuccessToast;

	/**
	 * The setter can replace this uploader, but share() hands the current instance to each
	 * listener it creates, so a replacement only affects shares opened after the setter call.
	 */
	private Http_ShareSuccess mHttp_ShareSuccess;

	public Http_ShareSuccess getmHttp_ShareSuccess() {
		return mHttp_ShareSuccess;
	}

	public void setmHttp_ShareSuccess(Http_ShareSuccess mHttp_ShareSuccess) {
		this.mHttp_ShareSuccess = mHttp_ShareSuccess;
	}

	public ShareUtils(Activity context) {
		this.mContext = context;

		mShareSuccessToast = new ShareSuccessToast(context);

		mHttp_ShareSuccess = new Http_ShareSuccess(mContext,new ResponseHttpStatus());
	}

	/**
	 * Every callback is empty, so the server's reply to an upload has no effect here.
	 */
	private class ResponseHttpStatus implements ResponseHttpStatusInterface {

		@Override
		public void onStart_For_Http() {

		}

		@Override
		public void onSuccess_For_Http(String response) {

		}

		@Override
		public void onFailure_For_Http(String response) {

		}

		@Override
		public void onCancel_For_Http() {

		}

		@Override
		public void onFinish_For_Http() {

		}
	}

	/**
	 * Registers each platform's content on one social service, opens the panel with a listener
	 * tied to this call's type and data, and returns that service after the panel has been opened.
	 */
	public UMSocialService share(String content, int type,
			ShareData shareData) {

		this.mShareData = shareData;

		final UMSocialService controller = UMServiceFactory
				.getUMSocialService("com.Telephonybox");

		// 设置微信 appid
		final String wx_appID = "YOUR_WX_APP_ID";
		final String wx_appSecret = "YOUR_WX_APP_SECRET";
		
		String default_url = shareData.getWebsite();
		
		// The type code adds a prefix to the website, and each platform then adds its own suffix.
		// For example, website W with type 0x100 gives W + "buysucc_share_qq" for QQ. Any other
		// type code leaves only the platform suffix after W.
		if(type == 0x99){
			default_url = default_url + "normal_share_";
		}else if(type == 0x100){
			default_url = default_url + "buysucc_share_";
		}else if(type == 0x101){
			default_url = default_url + "order_share_";
		}
		
		// 设置微信好友

		// 添加微信平台
		new UMWXHandler(mContext, wx_appID, wx_appSecret)
				.addToSocialSDK();

		// 设置微信分享的转发信息
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareMedia(new UMImage(mContext, shareData.getMedia()));
		weixinContent.setShareContent(shareData.getMessage());
		
		
		// WeChat friends get the title, message, media image and the "wx" target URL.
		weixinContent.setTargetUrl(default_url+"wx");

		weixinContent.setTitle(content);
		controller.setShareMedia(weixinContent);

		// 微信群
		final UMWXHandler wxCircleHandler = new UMWXHandler(mContext, wx_appID,
				wx_appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		CircleShareContent CircleShareContent = new CircleShareContent();
		// An empty pic sends the media image and the message to moments. Any other pic sends the
		// bundled wxshare drawable and no share text. getPic() must not be null here, or equals
		// throws.
		if (shareData.getPic().equals("")) {
			CircleShareContent.setTitle(content);
			CircleShareContent.setTargetUrl(default_url+"wxgroup");
			CircleShareContent.setShareImage(new UMImage(mContext, shareData
					.getMedia()));
			CircleShareContent.setShareContent(shareData.getMessage());
			controller.setShareMedia(CircleShareContent);
		} else {
			CircleShareContent.setTitle(content);
			CircleShareContent.setTargetUrl(default_url+"wxgroup");
			CircleShareContent
					.setShareImage(new UMImage(mContext, R.drawable.wxshare));
			controller.setShareMedia(CircleShareContent);

		}

		// 添加QQ支持
		final String qq_appID = "YOUR_QQ_APP_ID";
		final String qq_appKey = "YOUR_QQ_APP_KEY";

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, qq_appID,
				qq_appKey);
		// The QQ target URL is set on both the SSO handler and the QQ content. QZone does the same
		// with the "qqgroup" suffix.
		qqSsoHandler.setTargetUrl(default_url+"qq");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTargetUrl(default_url+"qq");
		qqShareContent.setShareContent(shareData.getMessage());
		qqShareContent.setShareImage(new UMImage(mContext, shareData.getMedia()));
		controller.setShareMedia(qqShareContent);

		// qq群
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
				qq_appID, qq_appKey);
		qZoneSsoHandler.setTargetUrl(default_url+"qqgroup");
		qZoneSsoHandler.addToSocialSDK();

		QZoneShareContent qqCircleShareContent = new QZoneShareContent();
		qqCircleShareContent.setTargetUrl(default_url+"qqgroup");
		qqCircleShareContent.setShareContent(shareData.getMessage());
		qqCircleShareContent.setShareImage(new UMImage(mContext, shareData.getMedia()));
		controller.setShareMedia(qqCircleShareContent);
		
		// Takes Tencent Weibo and Sina off the panel, since no content or handler is set up for
		// them here.
		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.SINA);

		controller.openShare(mContext, new ySnsPostListener(mContext, mShareData, mHttp_ShareSuccess, mShareSuccessToast, type));

		
		return controller;
	}


	private class ySnsPostListener implements SocializeListeners.SnsPostListener {

		private Http_ShareSuccess mHttp_ShareSuccess;
		private ShareSuccessToast mShareSuccessToast;

		private Activity context;
		
		private int type;
		
		private ShareData mShareData;

		public ySnsPostListener(Activity context, ShareData shareData, Http_ShareSuccess http_ShareSuccess, ShareSuccessToast shareSuccessToast, int type) {
			mHttp_ShareSuccess = http_ShareSuccess;
			mShareSuccessToast = shareSuccessToast;
			this.context = context;
			this.type = type;
			mShareData = shareData;
		}

		@Override
		public void onStart() {

		}

		/**
		 * arg1 is the status code, and only 200 counts as success. Any other code does nothing.
		 */
		@Override
		public void onComplete(SHARE_MEDIA sMedia, int arg1,
				SocializeEntity arg2) {
			try {
				if (arg1 == 200) {
					// All three known types show the toast. 0x100 and 0x101 also upload the share
					// code, but only when both the data and the uploader are non-null.
					if(type == 0x99){
						mShareSuccessToast.show();	
					}else if(type == 0x100){
						mShareSuccessToast.show();
						if(mShareData != null && mHttp_ShareSuccess != null)mHttp_ShareSuccess.upload(mShareData.getCode());
					}else if(type == 0x101){
						mShareSuccessToast.show();
						if(mShareData != null && mHttp_ShareSuccess != null)mHttp_ShareSuccess.upload(mShareData.getCode());
					}
										
					// Rebuilds the same suffix that share() put on the target URL. For example,
					// type 0x101 shared to WEIXIN_CIRCLE gives "order_share_wxgroup". Any other
					// platform keeps only the prefix.
					String tempTag = new String();
					if(type == 0x99){
						tempTag = tempTag + "normal_share_";
					}else if(type == 0x100){
						tempTag = tempTag + "buysucc_share_";	
					}else if(type == 0x101){
						tempTag = tempTag + "order_share_";
					}
					
					if(sMedia == SHARE_MEDIA.WEIXIN) tempTag = tempTag + "wx";
					else if(sMedia == SHARE_MEDIA.WEIXIN_CIRCLE) tempTag = tempTag + "wxgroup";
					else if(sMedia == SHARE_MEDIA.QZONE) tempTag = tempTag + "qqgroup";
					else if(sMedia == SHARE_MEDIA.QQ) tempTag = tempTag + "qq";
					
					String channel = CommonUtils.getChannel(context);

					// The event id depends on the install channel. The tag is used as both the
					// property key and its value, and as the event label.
					String eventchannel = "share_" + channel;
					
					Properties prop = new Properties();
					prop.setProperty(tempTag, tempTag);
					
					StatService.trackCustomKVEvent(context, eventchannel, prop);
					MobclickAgent.onEvent(context, eventchannel, tempTag);
				}

			} catch (Exception e) {
				// Any failure while showing, uploading or tracking is printed and swallowed, so
				// the callback does not throw.
				e.printStackTrace();
			}
		}
	}
}
