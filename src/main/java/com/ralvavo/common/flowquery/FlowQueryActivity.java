/*
 * Hosts a WebView that loads a start page from the InjectMap filled by AnalyzeInjectMap, keeps the
 * page covered by a loading view, and reveals it once that page's JavaScript has been injected and
 * has run. Each page start whose URL matches a PageInject creates an InjectStatus tracked in
 * injectEventFlow. That status is marked when its script is cached and when the page finishes, and
 * its listener then injects the cached script. The script calls back through the ZYCBOX interface
 * to reveal the page, log statistics, read and write preferences and make HTTP requests; results
 * go back to the page by loading javascript: URLs on the main thread. Load errors, SSL errors and
 * failed downloads switch to an error view, and clicking it restarts the whole chain.
 */
package com.ralvavo.common.flowquery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dialog.DialogHelper;
import com.quarevex.FlowQueryFragment;
import com.ralvavo.common.jswebview.TelephoneBoxHttpError;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.flowbox.FeedbackFragmentActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.network.Http_Common;
import com.ralvavo.network.ResponseHttpStatusInterface;
import com.ralvavo.utils.CommonPreferences;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.HttpDownload;

public class FlowQueryActivity extends Activity{
	 /**
	  * Event and tag names passed to CommonUtils.flowQueryStatistics.
	  */
	 public static String EVENT_FLOWQUERY = "flowquery";
	 public static String ENTER_FLOWQUERY = "enter_flowquery";
	 public static String ENTER_CONTACT = "enter_contact";
	
	private TitleBar mTitleBar;
	private ProgressBar mProgressBar;
	private HttpDownload httpDownload;
	private InjectMap injectmap ;
	private AnalyzeInjectMap analy ;
	private TelephoneBoxHttpError telephoneBoxHttpError;
	private TelephoneBoxFlowQueryLoading telephoneBoxHttpLoading;
	private InjectEventFlow injectEventFlow;
	
	/**
	 * URL of the page whose script was last injected, written in OnFullStatus.
	 */
	private String url ;
	
	
	
    public boolean isJsInject() {
		return jsInject;
	}
	public void setJsInject(boolean jsInject) {
		this.jsInject = jsInject;
	}
	/**
	 * Cleared on every page start and set when a script is injected, so each page load gets at
	 * most one injection.
	 */
	private boolean jsInject;
	

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowqueryactivity);
		
		httpDownload = new HttpDownload(this);
		injectEventFlow = new InjectEventFlow();
		
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarForWebViewLoading);
		mProgressBar.setVisibility(View.GONE);
		
		telephoneBoxHttpError = (TelephoneBoxHttpError) findViewById(R.id.telephone_box_http_error);
		telephoneBoxHttpError.setVisibility(View.GONE);
		telephoneBoxHttpError.setOnClickListener(onHttpErrorFrameLayoutClickListener);
		
		telephoneBoxHttpLoading = (TelephoneBoxFlowQueryLoading) findViewById(R.id.telephone_box_http_loading);
		telephoneBoxHttpLoading.setVisibility(View.VISIBLE);
		
		Button tempRefresh = telephoneBoxHttpLoading.getmRefresh();
		if(tempRefresh!=null)
			tempRefresh.setOnClickListener(onHttpErrorFrameLayoutClickListener);

		tempRefresh.setVisibility(View.INVISIBLE);
		
		
		// Province and catName are fixed here; because the analyzer is a singleton, they only
		// matter when no instance exists yet.
		analy = AnalyzeInjectMap.getInstance(this,"beijing","mobile");
		// DataOnDownloadStatusListenerImpl loads the start URL once the inject map is ready, or
		// shows the error view.
		analy.startPrease(new DataOnDownloadStatusListenerImpl());
		
		mTitleBar = (TitleBar) findViewById(R.id.telephone_box_titlebar);
		mTitleBar.setTitleBarAsBackStyle(1);
		mTitleBar.setTitle(R.string.flowquery_title);
		mTitleBar.setBackBtnOnClickListener(backBtnOnClickListener);
		mTitleBar.setContactBtnOnClickListener(contactBtnOnClickListener);
		
		webview = (WebView) findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true); 
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach CallbackAndroid2 under the name ZYCBOX, so injected scripts depend on
        // this name.
        webview.addJavascriptInterface(new CallbackAndroid2(), "ZYCBOX");
        
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts appear as a native OK dialog, and the JS result is confirmed at once so
				// the page does not wait for the user.
				DialogHelper.showOkDialog(FlowQueryActivity.this, "",
						message, null);
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				
				mProgressBar.setProgress(progress);
				// At full progress, an earlier error flag switches to the error view and is
				// cleared; otherwise any leftover error view is hidden.
				if(progress>=100){
					mProgressBar.setVisibility(View.GONE);
					if(isError){
						isError = false;
						hideWebView();
						telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
						telephoneBoxHttpError.setVisibility(View.VISIBLE);
					}else{
						telephoneBoxHttpError.setVisibility(View.GONE);
					}
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handed to CommonUtils.loadUrlOfOwnHost with the map's URL
				// list, and returning true stops the WebView from loading the URL itself.
				mProgressBar.setProgress(0);
				CommonUtils.loadUrlOfOwnHost(view, url, analy.getInjectmap().getURLs());
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only flags the error; the error view appears when progress reaches 100.
				isError = true; 
   				view.stopLoading();
   				hideWebView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a finish whose url equals the original URL marks the status, so a finish on
				// another URL, such as after a redirect, is skipped.
				String ourl =webview.getOriginalUrl();
				if(url.equals(ourl)){				
					PageInject pageInject =analy.getInjectmap().findPageInject(url);
					if(pageInject!=null){		
						InjectStatus injectStatus = injectEventFlow.get(pageInject);
						if(injectStatus != null)
							injectStatus.setOnPageCompleted(true);
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// The load is cancelled on any certificate error and then handled like a network
				// error.
				handler.cancel();
				isError = true; 
   				view.stopLoading();
   				hideWebView();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page clears the injection flag and stays covered until its script has
				// run.
				setJsInject(false);
				Log.d("onPageStarted ","onPageStarted ... " + url);			
				mProgressBar.setProgress(0);
				hideWebView();
				
				//如果当前url存在于json数据，则创建对象监听
				PageInject pageInject =analy.getInjectmap().findPageInject(url);
				// A new status starts with the page unfinished and the download counted as done;
				// it is marked pending below only if the script must be fetched.
				if(pageInject!=null){
					InjectStatus injectStatus = new InjectStatus(new InjectStatusListnerImpl());
					injectStatus.setPageInject(analy.getInjectmap().findPageInject(url));
					injectStatus.setDownloadCompleted(true);
					injectStatus.setOnPageCompleted(false);
					injectEventFlow.add(injectStatus);
					 
					try {
						String jsUrl = analy.getInjectmap().findPageInject(url).getInjectJS();
						// A script already in the cache needs no download, and a null or empty
						// script URL leaves the status marked as downloaded.
						if(jsUrl != null && !jsUrl.equals("")){
							boolean bExistCache = analy.getFqDataBase().existCache(jsUrl);
							if(!bExistCache){
								injectStatus.setDownloadCompleted(false);
								httpDownload.download(jsUrl, new JsDataOnDownloadStatusListenerImpl());
							}
						}else{
							injectStatus.setDownloadCompleted(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
    
    /**
     * Caches the downloaded script under its own URL, then finds the page by that script URL and
     * marks its tracked status as downloaded.
     */
    public class JsDataOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			/**
			 * 写入数据库
			 */
			analy.getFqDataBase().add( url, message);
			
			PageInject pageInject =analy.getInjectmap().findPageInjectBaseInjectUrl(url);
			if(pageInject!=null){
				InjectStatus injectStatus = injectEventFlow.get(pageInject);
				if(injectStatus != null)
					injectStatus.setDownloadCompleted(true);
			}
		}
		

		@Override
		public void onError() {
			// A failed script download shows the error view, the same as a failed inject-data
			// download.
			hideWebView();
			telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
			telephoneBoxHttpError.setVisibility(View.VISIBLE);
		}
	}
    
   
	/**
	 * Given the status of a tracked page; it is removed from injectEventFlow first so later
	 * lookups no longer find it.
	 */
	private class InjectStatusListnerImpl
			implements InjectStatus.InjectStatusListener {

		@Override
		public void OnFullStatus(InjectStatus injectStatus) {
			String url = injectStatus.getPageInject().getUrl();
			 
			injectEventFlow.remove(injectStatus);
			PageInject pj = injectStatus.getPageInject();
			if(pj!=null){
				
				// Marks the current page as one listed in the inject data, which showWebView
				// requires before it reveals anything.
				is_url_is_json = true;
				
				// A page with no script is revealed at once; otherwise the cached script is loaded
				// as a javascript: URL, and the page is revealed later, when the script calls
				// ShowWebview.
				if(pj.getInjectJS().equals(""))
				{
					is_js_completed = true;
					showWebView();
				}else{
					if(isJsInject()==false){
						setUrl(url);
						setJsInject(true);
						// The script was cached under its URL by
						// JsDataOnDownloadStatusListenerImpl or by an earlier run.
						String js = analy.getFqDataBase().getCache(pj.getInjectJS());
						String injectJS = "javascript:"  + js;
						webview.loadUrl(injectJS);
					}
				}
			}
		}
	};

	private Handler mHandler = new Handler();

    WebView webview;
    String loginJS = "javascript:";
    String analyzeJS = "javascript:";
	private boolean isError = false;
	
	/**
	 * Reveal state: is_js_completed and is_url_is_json must both be true to reveal,
	 * old_webview_show records that the loading view is already gone, and hideWebView clears all
	 * three.
	 */
	protected  boolean is_js_completed=false;
	protected  boolean is_url_is_json = false;
	protected  boolean old_webview_show = false;
	protected  boolean is_webview_show_ing=false;

	
	/**
	 * Always unhides the body's children through the page's $ function; then, if the page is not
	 * yet shown and both flags hold, it schedules a check 300 ms later that removes the loading
	 * and error views.
	 */
	public void showWebView(){
		
		webview.loadUrl("javascript:$(\"body\").children().show()");
		
		if(old_webview_show==false && is_js_completed && is_url_is_json){
			if(is_webview_show_ing==false)
				;
			else 
				return;
			Runnable r = new Runnable(){
				public void run(){
					
					try {
						boolean is_show_urgent = false;
						
						// The flags are read again when the task runs, because hideWebView may
						// have cleared them during the 300 ms wait.
						if(is_js_completed&&is_url_is_json)
							is_show_urgent = true;
										
						if(old_webview_show==false&&is_show_urgent)
						{
							telephoneBoxHttpLoading.setVisibility(View.GONE);
							telephoneBoxHttpError.setVisibility(View.GONE);
							old_webview_show = true;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					is_webview_show_ing = false;
				}
			};
			mHandler.postDelayed(r,300);
		}
	}
	
	/**
	 * Clears the reveal flags and covers the page with the loading view; the WebView keeps loading
	 * underneath.
	 */
	public void hideWebView(){
		is_js_completed=false;
		is_url_is_json = false;
		old_webview_show = false;
		telephoneBoxHttpLoading.setVisibility(View.VISIBLE);
	}
	

	public class DataOnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url, String message) {
			// Runs once the map is filled from the cache or the network; loading the start URL
			// fires onPageStarted, which sets up inject tracking.
			injectmap = analy.getInjectmap();
			webview.loadUrl(injectmap.getStartURL());
		}

		@Override
		public void onError() {
			hideWebView();
			telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
			telephoneBoxHttpError.setVisibility(View.VISIBLE);
		}
	}
	

	View.OnClickListener contactBtnOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommonUtils.flowQueryStatistics(FlowQueryActivity.this, EVENT_FLOWQUERY, ENTER_CONTACT);
			startActivity(new Intent(FlowQueryActivity.this,FeedbackFragmentActivity.class));
		}
	};
	
	/**
	 * Retry: stops the current load, returns to the loading view and reruns the whole gateway
	 * chain.
	 */
	private View.OnClickListener onHttpErrorFrameLayoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			webview.stopLoading();
			hideWebView();
			telephoneBoxHttpError.setVisibility(View.GONE);
			telephoneBoxHttpLoading.getmRefresh().setVisibility(View.INVISIBLE);
			analy.startPrease(new DataOnDownloadStatusListenerImpl());
		}

	};
	
	private View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	
	public class CallbackAndroid2 {
        
        @JavascriptInterface
        public void ShowWebview() {         
			// JavaScript interface methods run off the main thread, so the reveal is posted to
			// mHandler; it only counts while the current page is listed in the inject data.
			mHandler.post(new Runnable(){
				public void run(){
					if(is_url_is_json){
						is_js_completed = true;
						showWebView();
					}
				}
			});
        }
        
        @JavascriptInterface
        public void LogWebview(String isChannel, String log_event, String log_tag) { 
        	try {
        		// Any value other than the exact string "true" counts as false; when it is true
        		// the app channel is appended, so event flow with channel X is logged as flowX.
        		boolean bChannel = isChannel.equals("true")?true:false;
	    		if(bChannel) {
					String channel = CommonUtils.getChannel(FlowQueryActivity.this);
					
					log_event += channel;
	    		}
				CommonUtils.flowQueryStatistics(FlowQueryActivity.this, log_event, log_tag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}   
        }
        
    	@JavascriptInterface
    	public void LocalsaveWebview(String local_name, String data_string) {
    		try {
    			CommonPreferences.setValue(FlowQueryActivity.this, local_name,
    					data_string);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        
    	@JavascriptInterface
		public void LocalgetWebview(String local_name) {
    		String data_string = CommonPreferences.getValue(FlowQueryActivity.this, local_name);
    		// The stored value goes through FlowQueryFragment.toJsString before it is placed
    		// inside double quotes as the second argument of the page's on_localget_webview.
    		data_string =  FlowQueryFragment.toJsString(data_string);	
    		String paramter = "javascript:on_localget_webview("+"\""+local_name+"\"" +
    				","+"\""+data_string+"\""+")";
			operatorWebView(paramter);
		}
    	
        /**
         * The reply reaches the page through on_ajax_webview or on_ajax_webview_failed, with the
         * request url as the first argument.
         */
        @JavascriptInterface
        public void AjaxWebview(String url, String type,
        		String data_json_string) { 
        	try {
	    		Http_Common http = new Http_Common(FlowQueryActivity.this,
        				new HttpCommonResponseHttpStatus(url));
				http.ajax(FlowQueryActivity.this, url, type, data_json_string);
			} catch (Exception e1) {
				String paramter = "javascript:on_ajax_webview_failed("+"\""+url+"\""+")";
				operatorWebView(paramter);
			}
        }
	}
	
	private Handler HandlerForWebviewLoadUrl = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FlowQueryCons.DEFALT_WEBVIEW_MSG) {
				String paramter = msg.getData().get("paramter").toString();
				webview.loadUrl(paramter);
			}
		};
	};
	
	/**
	 * Keeps the request URL so the page can tell which request a reply belongs to.
	 */
	private class HttpCommonResponseHttpStatus implements ResponseHttpStatusInterface{
		private String mUrl = ""; 
		public HttpCommonResponseHttpStatus(String url){
			mUrl = url; 
		}
		
		@Override
		public void onStart_For_Http() {
			
		}

		@Override
		public void onFinish_For_Http() {
		    
		}

		@Override
		public void onSuccess_For_Http(String response) {
			try {
				response = FlowQueryFragment.toJsString(response);
				
				String paramter = "javascript:on_ajax_webview(" + 
						"\""+mUrl+"\""+"," + "\"" + response + "\""   + ")";
				operatorWebView(paramter);
			} catch (Exception e) {
				String paramter = "javascript:on_ajax_webview_failed("+"\""+mUrl+"\""+")";
				operatorWebView(paramter);
				
			}
		}

		@Override
		public void onFailure_For_Http(String response) {
				String paramter = "javascript:on_ajax_webview_failed("+"\""+mUrl+"\""+")";
				operatorWebView(paramter);
		}

		@Override
		public void onCancel_For_Http() {
			
		}
		
	}
	
	/**
	 * Wraps a javascript: URL in a message so the WebView is only touched on the thread of
	 * HandlerForWebView, which is created on the main thread together with the activity.
	 */
	private void operatorWebView(String paramter){
		Bundle message = new Bundle();
		message.putString("paramter",paramter);
		Message msg = new Message();
		msg.what = FlowQueryCons.DEFALT_WEBVIEW_MSG;
		msg.setData(message);
		HandlerForWebView.sendMessage(msg);
	}
	
	
	/**
	 * Loads the stored URL of each DEFALT_WEBVIEW_MSG message into the WebView.
	 */
	private Handler HandlerForWebView = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FlowQueryCons.DEFALT_WEBVIEW_MSG) {
				String paramter = msg.getData().get("paramter").toString();
				webview.loadUrl(paramter);
			}
		};
	};
}
