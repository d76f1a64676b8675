/*
 * Shows a web page in a fragment's WebView under a configurable title bar, driven by a JSON
 * "parameter" extra that sets the URL, the title, the contact style and an optional right-hand
 * menu. When a menu is given, a JavaScript bridge is registered so page scripts can call back(),
 * and the menu button calls boxRightMenuClick in the page with the configured action. The back
 * key, the title-bar back button and the bridge's back() all follow one rule: step back in WebView
 * history first, and finish when no history remains.
 */
package com.ralvavo.flowbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quarevex.NormalWebViewFragment;
import com.umeng.socialize.controller.UMSocialService;
import com.ralvavo.common.defineinterface.ExchageValue;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.datacenter.bean.ShareData;
import com.ralvavo.utils.ShareUtils;

import org.json.JSONObject;

public class CommonWebViewActivity extends BaseFragmentActivity {
	
	private static final String LOG_TAG = "CommonWebViewActivity";

	private TitleBar titleBar;
	private NormalWebViewFragment mWebViewFragment;
	
	
	/**
	 * Bridge methods are called off the UI thread, so back() posts here. This handler is built
	 * with the activity on the main thread and does the history step or finish there.
	 */
	private Handler HandlerForBack = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (!mWebViewFragment.getJsWebView().canGoBack())
				CommonWebViewActivity.this.finish();
			else 
			{
				mWebViewFragment.getJsWebView().goBack();
				return;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			setContentView(R.layout.common_webview_fragment);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// onDestroy and Share both rely on this helper.
		mShareUtils = new ShareUtils(this);
		
		//控制标题栏
		titleBar = (TitleBar)this.findViewById(R.id.telephone_box_titlebar);
		titleBar.setBackBtnOnClickListener(titileBackBtnOnClickListener);
		titleBar.setContactBtnOnClickListener(contactBtnOnClickListener);
		
		//获取fragment对象
		mWebViewFragment = (NormalWebViewFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment1);
		//设置标题栏变换的
		mWebViewFragment.setmChangeTitle(new TitleExchageValue());
		
		
		String urlJsonString = getIntent().getStringExtra("parameter");
		// Without a non-empty parameter nothing is loaded. The expected shape is e.g.
		// {"url":...,"title":"","contact":0,"menu":{"name":...,"action":...}}. "contact" and
		// "menu" are optional; a missing "url" or "title" throws, and the exception is only
		// logged.
		if(urlJsonString != null && !urlJsonString.equals(""))
		{
			String url = null;
			JSONObject jsonObject;
			try 
			{
				jsonObject = new JSONObject(urlJsonString);

				int contactValue = 0;
				if(jsonObject.has("contact"))
					contactValue = jsonObject.getInt("contact");
				titleBar.setTitleBarAsBackStyle(contactValue);
				
				//判断html是否含有右边的button，如果有就添加
				if(jsonObject.has("menu"))
				{
					
					// Registered under the name "ZYCBOX" only when a menu exists; page scripts
					// reach back() through it.
					JsToAndroid androidJsapiBridge = new JsToAndroid(mWebViewFragment, mWebViewFragment.getJsWebView(), 256);
					mWebViewFragment.getJsWebView().addJavascriptInterface(androidJsapiBridge, "ZYCBOX");
					
					JSONObject rightMenu = jsonObject.getJSONObject("menu");
					String menuName = rightMenu.getString("name");
					String action = rightMenu.getString("action");
					enableRightMenu(menuName, action);
				}
				
				// url is read before title, so a missing title still leaves the URL set for
				// loading below.
				url = jsonObject.getString("url");
				
				String topTitle = jsonObject.getString("title");
				// An empty title falls back to the app name.
				if(!TextUtils.isEmpty(topTitle))
					titleBar.setTitle(topTitle);
				else
					titleBar.setTitle(R.string.app_name);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Runs even after a parse failure, using whatever url was read before it, possibly
			// null.
			mWebViewFragment.setUrl(url);
			mWebViewFragment.getJsWebView().loadHtmlFile(url, "");
		}
	}
	
	/**
	 * Binds the right button to call boxRightMenuClick in the page with this action; e.g. action
	 * "x" runs javascript:boxRightMenuClick("x").
	 */
	protected void enableRightMenu(String menuName ,final String action){
		enableRightMenu(menuName, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				executeJS("boxRightMenuClick", action);
			}
		});
	}
	
	/**
	 * 开启右边的按钮菜单
	 * @param menuName
	 * @param clickListener
	 */
	protected void enableRightMenu(String menuName, View.OnClickListener clickListener)
	{
		// The title bar's pay-fee button is reused as the right menu button, with its background
		// cleared so only the text shows.
		titleBar.setTitleBarAsBackAndRightStyle();
		titleBar.getBtnPayFee().setText(menuName);
		titleBar.getBtnPayFee().setBackgroundDrawable(null);
		titleBar.setPayFeeBtnOnClickListener(clickListener);
	}
	
	private void executeJS(String func, String ... args){
		// Builds a javascript: URL that calls func with each argument wrapped in double quotes,
		// then loads it in the WebView so the page function runs.
		StringBuffer _script = new StringBuffer("javascript:").append(func).append("(");
		for(String arg : args){
			_script.append("\"" + arg + "\"");
		}
		_script.append(")");
		mWebViewFragment.getJsWebView().loadUrl(_script.toString());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			//先查看内置浏览器是否可以返回，如果可以返回就后退，否则finish页面
			if (mWebViewFragment.getJsWebView().canGoBack())
			{
				//如果可以后退就后退
				mWebViewFragment.getJsWebView().goBack(); 
			}
			else
			{
				finish();
			}
		} 
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	protected void onResume() 
	{
		super.onResume();
	}

	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cancels this activity's pending share-success request, which the share helper holds.
		mShareUtils.getmHttp_ShareSuccess().cancelRequest(this);
	}

	private View.OnClickListener titileBackBtnOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{

			if (CommonWebViewActivity.this.mWebViewFragment.getJsWebView().canGoBack())
				CommonWebViewActivity.this.mWebViewFragment.getJsWebView().goBack();
			else
			{
				CommonWebViewActivity.this.finish();
			}
				
		}
	};

	View.OnClickListener contactBtnOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			CommonWebViewActivity.this.startActivity(new Intent(CommonWebViewActivity.this, FeedbackFragmentActivity.class));
		}
	};

	// 标题改变监听器
	private class TitleExchageValue implements ExchageValue<String> 
	{
		/**
		 * Gets titles through the callback handed to the fragment in onCreate and shows them in
		 * the title bar. Exceptions are only logged.
		 */
		public void onValue(String title) 
		{
			try 
			{
				CommonWebViewActivity.this.getTitleBar().setTitle(title);
				return;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return;
			}
		}
	}

	
	/**
	 * 下面定义了android 与 js 的接口函数
	 */
	private class JsToAndroid extends com.ralvavo.jstoandroid.JsToAndroid{

		public JsToAndroid(Fragment context, WebView webView,
				Integer shareCode) {
			super(context, webView, shareCode);
		}
		
		@JavascriptInterface
		public void back()
		{
			// Hands off to HandlerForBack so the WebView is touched only on the UI thread.
			HandlerForBack.sendEmptyMessage(0);
		}
		
		
		
	}
	
	/**友盟分享使用参数**/
	private UMSocialService mController;
	private ShareUtils mShareUtils;
	
	public TitleBar getTitleBar() {
		return titleBar;
	}

	public void setTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	public NormalWebViewFragment getmWebViewFragment() {
		return mWebViewFragment;
	}

	public void setmWebViewFragment(NormalWebViewFragment mWebViewFragment) {
		this.mWebViewFragment = mWebViewFragment;
	}
	
	public void Share(final ShareData shareData,final int dialogShareFromFlag)
	{
		// Keeps the returned service in mController. dialogShareFromFlag is passed through
		// unchanged.
		mController = mShareUtils.share(shareData.getMessage(), dialogShareFromFlag,shareData);
	}
	
}
