/*
 * Hidden web view that loads pages on behalf of a requesting page (MAIN or DIALOG, kept in mFrom)
 * and reports back by local broadcast. LocalReceiver sends each incoming action to a handler. A
 * startup load fetches the inject map, loads its start URL, and then reports complete or error
 * once while mStartupLoading is set. For pages in the map, onPageStarted queues an InjectStatus in
 * injectEventFlow and downloads the page's js if it is not cached. Page finish and download
 * completion each set a flag on that status, and its OnFullStatus callback injects the tool js and
 * the page js. The ZYCBOX bridge forwards page calls as broadcasts or preference reads and writes.
 */
package com.ralvavo.common.flowquery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarevex.FlowQueryFragment;
import com.ralvavo.common.broadcast.FlowBoxBroadcast;
import com.ralvavo.common.jswebview.JsWebView;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonPreferences;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.HttpDownload;

/**
 * 流量查询页的隐藏webview（FlowQueryFragment布局的showispfragment里，showhiddenwebview为"true"时才显示）。
 * 
 * 收到的本地广播：
 *   FLOWQUERY_startup_url_start_load  取注入表，加载启动页，加载完发 FLOWQUERY_startup_url_loadcomplete(url)，失败发 FLOWQUERY_startup_url_loaderror
 *   ACTION_HIDEWEBVIEW_LOADURL        为 from（MAIN 或 DIALOG）加载 url
 *   FLOWQUERY_NotifyWebview           target 为 HIDDEN 时执行其中的js
 * 发回给请求的页面（from）的本地广播：
 *   FLOWQUERY_on_url                  页面事件 on_url_start(url)、on_url_finish(url)、on_url_404()
 *   FLOWQUERY_hiddenwebview_alert     页面的alert
 *   FLOWQUERY_ReturnsaveWebview       页面js调用 ZYCBOX.ReturnsaveWebview(func_name, ret) 存的值
 *   FLOWQUERY_NotifyWebview           页面js调用 ZYCBOX.NotifyWebview(a_to, a_js)
 * 注入表里的页面，加载完成后注入工具js和该页面的js（与FlowQueryActivity一样用CacheHelper缓存）。
 */
public class FlowQueryIspFragment extends Fragment{
	
	private static final String TAG = "FlowQueryIspFragment";
	
	public static final String ON_URL_START = "on_url_start";
	public static final String ON_URL_FINISH = "on_url_finish";
	public static final String ON_URL_404 = "on_url_404";
	
	private JsWebView webview;
	private AnalyzeInjectMap analy;
	private HttpDownload httpDownload;
	private InjectEventFlow injectEventFlow = new InjectEventFlow();
	private LocalReceiver mLocalReceiver;
	
	/** 当前是为谁加载的页面：MAIN 或 DIALOG **/
	private String mFrom = FlowQueryCons.MAIN;
	/** 正在加载启动页 **/
	private boolean mStartupLoading = false;
	private String mStartUrl = "";
	private boolean isError = false;
	private boolean jsInject = false;
	
	/**
	 * Handler() binds to the looper of the thread that creates the fragment. Bridge methods run on
	 * the WebView's JavaBridge thread, so they post loads through this handler.
	 */
	private Handler HandlerForWebView = new Handler(){
		public void handleMessage(Message msg){
			try{
				switch (msg.what){
				case FlowQueryCons.DEFALT_WEBVIEW_MSG:
					// The "paramter" key has to match the one operatorWebView puts in the bundle;
					// a missing key throws, and the exception is caught below.
					String paramter = msg.getData().get("paramter").toString();
					webview.loadUrl(paramter);
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * A public no-argument constructor lets the framework recreate the fragment.
	 */
	public FlowQueryIspFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View self = inflater.inflate(R.layout.flowqueryispfragment, container, false);
		
		analy = AnalyzeInjectMap.getInstance(getActivity().getApplicationContext(), "beijing", "mobile");
		httpDownload = new HttpDownload(getActivity().getApplicationContext());
		
		webview = (JsWebView)self.findViewById(R.id.ispwebview);
		// Page scripts reach IspJsToAndroid as ZYCBOX; onDestroyView removes it again.
		webview.addJavascriptInterface(new IspJsToAndroid(), "ZYCBOX");
		webview.setWebViewClient(new IspWebViewClient());
		webview.setWebChromeClient(new IspWebChromeClient());
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_startup_url_start_load);
		intentFilter.addAction(FlowBoxBroadcast.ACTION_HIDEWEBVIEW_LOADURL);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_NotifyWebview);
		mLocalReceiver = new LocalReceiver();
		TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
		// Registered in onCreateView and unregistered in onDestroyView, so broadcasts are handled
		// only while the view exists.
		theApp.getLocalBroadcastManager().registerReceiver(mLocalReceiver, intentFilter);
		
		return self;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
		theApp.getLocalBroadcastManager().unregisterReceiver(mLocalReceiver);
		webview.removeJavascriptInterface("ZYCBOX");
		webview.stopLoading();
	}
	
	/**
	 * 取注入表后加载启动页
	 */
	private void handle_startup_url_start_load(Intent intent){
		// Startup always reports to MAIN. Clearing mStartUrl makes onPageFinished ignore pages
		// that finish before the map's start URL is known.
		mFrom = FlowQueryCons.MAIN;
		mStartupLoading = true;
		mStartUrl = "";
		analy.startPrease(new StartupOnDownloadStatusListenerImpl());
	}
	
	private void handle_hidewebview_loadurl(Intent intent){
		try{
			String url = intent.getStringExtra("url");
			String from = intent.getStringExtra("from");
			// A missing from keeps the previous requester.
			if(from != null)
				mFrom = from;
			// Clearing the flag cancels any pending startup, so a later map download result
			// returns early and no startup broadcast is sent.
			mStartupLoading = false;
			webview.stopLoading();
			webview.loadUrl(url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void handleNotifyWebView(Intent intent){
		try{
			String target = intent.getStringExtra("target");
			// Only messages aimed at HIDDEN are run here. A null target throws and is caught. The
			// paramter string, such as the javascript: URL built in NotifyWebview, is loaded as it
			// is.
			if(target.equals(FlowQueryCons.HIDDEN)){
				String paramter = intent.getStringExtra("paramter");
				webview.loadUrl(paramter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void startupLoadError(String url){
		// Clearing the flag here means at most one error is reported per startup, even when
		// several errors arrive.
		if(mStartupLoading){
			mStartupLoading = false;
			FlowQueryBroadcast.sendStartupUrlLoadError(getActivity(), url);
		}
	}
	
	private void sendOnUrl(String func_name, String url){
		// During startup, page events are not sent; only the startup complete or error broadcasts
		// go out.
		if(!mStartupLoading)
			FlowQueryBroadcast.send_On_url(getActivity(), mFrom, func_name, url);
	}
	
	private void operatorWebView(String paramter){
		Bundle message = new Bundle();
		message.putString("paramter", paramter);
		Message msg = new Message();
		msg.what = FlowQueryCons.DEFALT_WEBVIEW_MSG;
		msg.setData(message);
		HandlerForWebView.sendMessage(msg);
	}
	
	/**
	 * Called when the inject map download ends. If the startup was cancelled in the meantime, the
	 * result is dropped.
	 */
	public class StartupOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			try{
				if(!mStartupLoading)
					return;
				// An empty map, which is what a failed parse leaves, ends the startup with an
				// error carrying an empty URL.
				if(analy.injectMapIsEmpty()){
					startupLoadError("");
					return;
				}
				mStartUrl = analy.getInjectmap().getStartURL();
				webview.stopLoading();
				webview.loadUrl(mStartUrl);
			}catch(Exception e){
				e.printStackTrace();
				startupLoadError("");
			}
		}

		@Override
		public void onError() {
			startupLoadError("");
		}
	}
	
	/**
	 * Stores downloaded js under its URL, including the ?vv version, then marks the newest waiting
	 * status of the page that uses it. onError leaves the status incomplete, so that page load
	 * gets no injection.
	 */
	public class JsDataOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			/**
			 * 写入数据库
			 */
			analy.getFqDataBase().add(url, message);
			
			// Maps the js URL back to its page. Through injectEventFlow.get, only the latest load
			// of that page is marked.
			PageInject pageInject = analy.getInjectmap().findPageInjectBaseInjectUrl(url);
			if(pageInject != null){
				InjectStatus injectStatus = injectEventFlow.get(pageInject);
				if(injectStatus != null)
					injectStatus.setDownloadCompleted(true);
			}
		}

		@Override
		public void onError() {
		}
	}
	
	private class InjectStatusListnerImpl implements InjectStatus.InjectStatusListener {
		@Override
		public void OnFullStatus(InjectStatus injectStatus) {
			// Removed first so a status is handled only once. jsInject allows one injection per
			// page load and is reset in onPageStarted.
			injectEventFlow.remove(injectStatus);
			PageInject pj = injectStatus.getPageInject();
			// A page whose inject is "" gets no js.
			if(pj != null && !pj.getInjectJS().equals("") && !jsInject){
				jsInject = true;
				//先注入工具js，再注入页面js
				String tool = "";
				// The tool js goes first and is joined to the page js with ";". Tool "a()" and
				// page "b()" load as "javascript:a();b()"; an empty tool URL gives
				// "javascript:;b()".
				String toolUrl = analy.getInjectmap().getToolInjectURL();
				if(!toolUrl.equals(""))
					tool = analy.getFqDataBase().getCache(toolUrl);
				String js = analy.getFqDataBase().getCache(pj.getInjectJS());
				webview.loadUrl("javascript:" + tool + ";" + js);
			}
		}
	}
	
	private class IspWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation stays inside this web view instead of opening another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Per-load flags are reset. isError, set by the error callbacks, then stops the finish
			// report for that failed load.
			isError = false;
			jsInject = false;
			sendOnUrl(ON_URL_START, url);
			
			//如果当前url存在于注入表，则创建对象监听
			PageInject pageInject = analy.getInjectmap().findPageInject(url);
			if(pageInject != null){
				// The download counts as done by default. It is switched off only when the page's
				// js is not cached and has to be fetched. The page counts as done only after
				// onPageFinished.
				InjectStatus injectStatus = new InjectStatus(new InjectStatusListnerImpl());
				injectStatus.setWebviewurl(url);
				injectStatus.setPageInject(pageInject);
				injectStatus.setDownloadCompleted(true);
				injectStatus.setOnPageCompleted(false);
				injectEventFlow.add(injectStatus);
				try {
					String jsUrl = pageInject.getInjectJS();
					if(jsUrl != null && !jsUrl.equals("")){
						if(!analy.getFqDataBase().existCache(jsUrl)){
							injectStatus.setDownloadCompleted(false);
							httpDownload.download(jsUrl, new JsDataOnDownloadStatusListenerImpl());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(isError)
				return;
			if(mStartupLoading){
				// Earlier pages that finish before the start URL is set are ignored. Completion is
				// reported once, with mStartUrl rather than the finished URL.
				if(mStartUrl.equals(""))
					return;
				mStartupLoading = false;
				FlowQueryBroadcast.sendStartupUrlLoadComplete(getActivity(), mStartUrl);
			}else{
				sendOnUrl(ON_URL_FINISH, url);
			}
			
			// Marks page load done on the newest status for this page, which can complete its
			// injection.
			PageInject pageInject = analy.getInjectmap().findPageInject(url);
			if(pageInject != null){
				InjectStatus injectStatus = injectEventFlow.get(pageInject);
				if(injectStatus != null)
					injectStatus.setOnPageCompleted(true);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both reports are called, but each checks mStartupLoading, so only one is sent: a 404
			// event outside startup, or a startup error during it.
			isError = true;
			view.stopLoading();
			sendOnUrl(ON_URL_404, failingUrl);
			startupLoadError(failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling rejects the page, and it is then reported exactly like a load error.
			handler.cancel();
			isError = true;
			view.stopLoading();
			sendOnUrl(ON_URL_404, error.getUrl());
			startupLoadError(error.getUrl());
		}
	}
	
	private class IspWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			FlowQueryBroadcast.sendHiddenWebviewAlert(getActivity(), mFrom, url, message);
			// The alert is forwarded to the requester and confirmed at once, so no dialog shows
			// and the page's script carries on.
			result.confirm();
			return true;
		}
	}
	
	public class IspJsToAndroid{
		/**
		 * 把js发给 MAIN 或 DIALOG 执行
		 */
		@JavascriptInterface
		public void NotifyWebview(String a_to, String a_js){
			try{
				// Js aimed at HIDDEN is dropped. Other targets get a javascript: URL that first
				// sets zyc_from_android_js to the js text, passed through
				// FlowQueryFragment.toJsString, and then runs the js.
				if(!a_to.equals(FlowQueryCons.HIDDEN)){
					String paramter = "javascript:zyc_from_android_js =\""+FlowQueryFragment.toJsString(a_js)+"\";"+a_js+";";
					FlowQueryBroadcast.sendNotifyWebView(getActivity(), FlowQueryCons.HIDDEN, a_to, paramter, a_js);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * 存一个值给请求的页面，那边用 ReturngetWebview(func_name) 取一次
		 */
		@JavascriptInterface
		public void ReturnsaveWebview(String func_name, String ret){
			try{
				// The value goes to whichever requester mFrom holds at the time of the call.
				FlowQueryBroadcast.sendReturnsaveWebview(getActivity(), mFrom, func_name, ret);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void LogWebview(String isChannel, String log_event, String log_tag){
			try{
				// Only the exact string "true" appends the app channel to the event name.
				if(isChannel.equals("true")){
					String strChannel = CommonUtils.getChannel(getActivity());
					log_event += strChannel;
				}
				CommonUtils.flowQueryStatistics(getActivity(), log_event, log_tag);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void LocalsaveWebview(String local_name, String data_string){
			try{
				CommonPreferences.setValue(getActivity(), local_name, data_string);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void LocalgetWebview(String local_name){
			try{
				String ret = CommonPreferences.getValue(getActivity(), local_name);
				String paramter = "javascript:on_localget_webview(\""+FlowQueryFragment.toJsString(local_name)+"\",\""+FlowQueryFragment.toJsString(ret)+"\")";
				// The answer comes back into this web view as on_localget_webview(name, value). It
				// goes through operatorWebView because this method runs on the bridge thread.
				operatorWebView(paramter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public class LocalReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			if(action.equals(FlowQueryBroadcast.FLOWQUERY_startup_url_start_load)){
				handle_startup_url_start_load(intent);
			}else if(action.equals(FlowBoxBroadcast.ACTION_HIDEWEBVIEW_LOADURL)){
				handle_hidewebview_loadurl(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_NotifyWebview)){
				handleNotifyWebView(intent);
			}
		}
	}
}
