/*
 * Extends the common web view screen for flow coupons. The title bar gets a popup menu whose items
 * call boxRightMenuClick in the page with fixed actions. A bridge lets the page pick a coupon or
 * ask for the app's channel and version. Picking a coupon returns its JSON to the caller with
 * result code 200 and closes the screen. The page URL that the parent saved in the fragment is
 * reloaded on every resume.
 */
package com.ralvavo.flowbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.ralvavo.common.jswebview.NormalWebView;
import com.ralvavo.utils.CommonUtils;

import org.json.JSONObject;

public class FlowCouponWebViewActivity extends CommonWebViewActivity
{	
	private static final String LOG_TAG = "FlowCouponWebViewActivity";

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//日志标记
		setTag(LOG_TAG);
		
		this.getTitleBar().setTitleBarAsCommonAndFlowVolumeMoreStyle();
		this.getTitleBar().getFlowVolumePopupMenu().setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				handleMenuClick(item.getItemId());
				return true;
			}
		});
		
		// Registered under the same name the parent uses for its menu bridge.
		JsToAndroid androidJsapiBridge = new JsToAndroid(this.getmWebViewFragment(), this.getmWebViewFragment().getJsWebView());
		this.getmWebViewFragment().getJsWebView().addJavascriptInterface(androidJsapiBridge, "ZYCBOX");
		 
		//加载fragment中保存的url
		this.getmWebViewFragment().getJsWebView().loadHtmlFile(this.getmWebViewFragment().getUrl(), "");
	}
	
	private void handleMenuClick(int menuid){
		NormalWebView normalWebView = this.getmWebViewFragment().getJsWebView();
		// Items 1 to 4 each send a fixed action string to boxRightMenuClick; any other id does
		// nothing.
		switch (menuid) {
		case 1:
			normalWebView.loadUrl("javascript:boxRightMenuClick(\"rma_couponsale_on\")");
			break;
		case 2:
			normalWebView.loadUrl("javascript:boxRightMenuClick(\"rma_couponsale_ing\")");
			break;
		case 3:
			normalWebView.loadUrl("javascript:boxRightMenuClick(\"rma_couponsale_off\")");
			break;
		case 4:
			normalWebView.loadUrl("javascript:boxRightMenuClick(\"rma_coupon_history\")");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reloads on every resume, so on first start the page loaded in onCreate is loaded again.
		// Returning from another screen shows fresh content.
		try 
		{
			//每次恢复，都要重新加载一次url
			this.getmWebViewFragment().getJsWebView().loadHtmlFile(this.getmWebViewFragment().getUrl(), "");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	
	/**
	 * 开启新的页面
	 * 
	 * @param url
	 * @param title
	 */
	private void startWebViewActivity(String url, String title) {
		try {
			// Builds the same "parameter" JSON that CommonWebViewActivity.onCreate reads, with
			// contact set to 0.
			JSONObject param = new JSONObject();
			param.put("title", title);
			param.put("url", url);
			param.put("contact", 0);
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("parameter", param.toString());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public class JsToAndroid extends com.ralvavo.jstoandroid.JsToAndroid{

		private String mJson;
		/**
		 * Created when the bridge is built in onCreate on the main thread, so posted runnables run
		 * there rather than on the thread that delivers bridge calls.
		 */
		private Handler mHandler = new Handler();
		
		public JsToAndroid(Fragment context, WebView webView) {
			super(context, webView,256);
		}
	
		public String getmJson() {
			return mJson;
		}
		public void setmJson(String mJson) {
			this.mJson = mJson;
		}
		
		@JavascriptInterface
		public void selectedFlowCoupon(final String json) {
			// The JSON is stored on the bridge before posting so the runnable can read it back.
			// The caller receives it under the "json" extra with result code 200.
			this.setmJson(json);
			mHandler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							try 
							{
								Intent intent = new Intent();
								intent.putExtra("json", getmJson());
								setResult(200, intent);
								finish();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					});
		}
		@Override
		@JavascriptInterface
		public void channelwithversion() {
			try 
			{
				// Replies by calling channelwithversion in the page with two quoted arguments;
				// e.g. channel c and version name v give javascript:channelwithversion("c","v").
				mHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						try 
						{
							String channel = CommonUtils.getChannel(FlowCouponWebViewActivity.this);
							String version = CommonUtils.getVersionName(FlowCouponWebViewActivity.this);
							StringBuffer parameter = new StringBuffer();
							parameter.append("javascript:channelwithversion").append("(").append("\"").append(channel).append("\"").append(",").append("\"").append(version).append("\"").append(")");
							getmWebViewFragment().getJsWebView().loadUrl(parameter.toString());
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}	
		}


		
	
	}
	
	
	View.OnClickListener exchangeBtnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Delegates coupon-on-sale loading to CommonUtils with this activity as context.
			CommonUtils.LoadCouponOnSale(FlowCouponWebViewActivity.this);
		}
	};
}
