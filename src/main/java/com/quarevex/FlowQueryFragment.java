/*
 * Hosts the main flow-query page in a WebView and links it to a hidden web view that is reached
 * only through local broadcasts. Calls from the page come in through the ZYCBOX JavaScript bridge,
 * and calls back to the page go out as javascript: URLs. onCreateView registers LocalReceiver and,
 * 500 ms later, asks by broadcast for the startup page; the loadcomplete or loaderror broadcast
 * then loads that page or shows the error UI. Bridge calls run off the UI thread, so the ones that
 * touch this WebView go through HandlerForWebView. Results pushed by broadcast wait in
 * onReturnResult until the page polls for them, and onDestroyView undoes what onCreateView
 * registered.
 */
package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvavo.common.broadcast.FlowBoxBroadcast;
import com.ralvavo.common.flowquery.AnalyzeInjectMap;
import com.ralvavo.common.flowquery.FlowQueryBroadcast;
import com.ralvavo.common.flowquery.FlowQueryCons;
import com.ralvavo.common.flowquery.FlowQueryIspFragment;
import com.ralvavo.common.flowquery.InjectMap;
import com.ralvavo.common.jswebview.WebViewFragment;
import com.ralvavo.flowbox.FlowQueryUiActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonPreferences;
import com.ralvavo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FlowQueryFragment extends WebViewFragment{
	
	private static final String TAG = "FlowQueryFragment";
	
	private FlowQueryIspFragment mHideWebView;
	
	private LocalReceiver mLocalReceiver;
	
	/**
	 * Holds results pushed by FLOWQUERY_ReturnsaveWebview broadcasts, keyed by function name, and
	 * ReturngetWebview reads each one at most once. It is only touched through the synchronized
	 * accessors, because broadcasts and bridge calls arrive on different threads.
	 */
	private Map<String,String> onReturnResult = new HashMap<String,String>();

	/**
	 * Bound to the looper of the thread that constructs the fragment. Message 0 is the delayed
	 * kickoff posted by onCreateView, and it sends the startup-load request with an empty second
	 * argument.
	 */
	private Handler HandlerForStartIspWebView = new Handler(){
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 0:
					FlowQueryBroadcast.sendStartupUrlStartLoad(getActivity(), "");
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Marshals WebView work onto the handler's thread, because bridge methods run on a WebView
	 * background thread and the WebView must be driven from the thread that created it.
	 */
	private Handler HandlerForWebView = new Handler(){
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case FlowQueryCons.DEFALT_WEBVIEW_MSG:
					// Carries the javascript: URL that operatorWebView stored under the key
					// paramter.
					String paramter = msg.getData().get("paramter").toString();
					getJsWebView().loadUrl(paramter);
					break;
				case FlowQueryCons.ERROR_WEBVIEW_MSG:
					showErrorUi();
					break;
				case FlowQueryCons.LOADURL_WEBVIEW_MSG:
					getJsWebView().loadUrl("about:blank");
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	public FlowQueryFragment(){
		
	}
	
	public static FlowQueryFragment newInstance() {  
		FlowQueryFragment newFragment = new FlowQueryFragment();  
		
        return newFragment;  
    } 
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
        
		// Only these six actions reach LocalReceiver. FlowQueryUiFragment listens to an
		// overlapping set but accepts a different target value.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_NotifyWebview);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_on_url);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_ReturnsaveWebview);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_hiddenwebview_alert);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_startup_url_loadcomplete);
		intentFilter.addAction(FlowQueryBroadcast.FLOWQUERY_startup_url_loaderror);
		mLocalReceiver = new LocalReceiver();
        
		View self = inflater.inflate(R.layout.flowqueryfragment, container, false);
		
        LinearLayout showispfragment = (LinearLayout)self.findViewById(R.id.showispfragment);
        String showhiddenwebview = getActivity().getString(R.string.showhiddenwebview);
        // The hidden web view's container keeps the visibility set in the layout unless this
        // string resource is exactly true.
        if(showhiddenwebview.equals("true"))
            showispfragment.setVisibility(View.VISIBLE);
        
        LinearLayout ll = (LinearLayout)self.findViewById(R.id.mainll);
				
		// The base class builds its WebView here, so every getJsWebView call below comes after it.
		// The base view is nested inside mainll, and self stays the fragment's root.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		getTelephoneBoxHttpLoading().setVisibility(View.VISIBLE);
		
		ll.addView(v);
		
		// The bridge is added before the receiver is registered and before the startup request, so
		// it exists before any page that calls window.ZYCBOX is loaded.
		getJsWebView().addJavascriptInterface(new FqfJsToAndroid(), "ZYCBOX");
					
		theApp.getLocalBroadcastManager().registerReceiver(mLocalReceiver,intentFilter);
		
		//延时通知开始加载启动页
 		HandlerForStartIspWebView.sendEmptyMessageDelayed(0, 500);
		
		return self;
	}
	
	@Override
	public void handle_url_error_onclicklistener(boolean isLoadUrl){
		// Always passes false to the base handler, whatever isLoadUrl was, then retries with the
		// same startup broadcast that onCreateView sends after its 500 ms delay.
		super.handle_url_error_onclicklistener(false);
		
		FlowQueryBroadcast.sendStartupUrlStartLoad(getActivity(), "");
	}
	
	private void handle_startup_url_loaderror(Intent intent){
		try {
			showErrorUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handle_startup_url_loadcomplete(Intent intent){
		try{		
			// The url is stored with setUrl before loading, so HandleShouldOverrideUrlLoading
			// looks up later links against this page.
			String url = intent.getStringExtra("url");
			setUrl(url);
			getJsWebView().loadHtmlFile(url, "");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void handle_hiddenwebview_alert(Intent intent){
		try{
			String a_to = intent.getStringExtra("a_to");
			// Alerts for any target other than MAIN are ignored here; FlowQueryUiFragment takes
			// the DIALOG ones.
			if(a_to.equals(FlowQueryCons.MAIN)){
				String url = intent.getStringExtra("url");
				String alert_content = intent.getStringExtra("alert_content");
				// Both values pass through toJsString so quotes or newlines cannot close the
				// string literals early; a url of a"b arrives in the script as "a\"b".
				String paramter = "javascript:on_hidden_alert(\""+toJsString(url)+"\",\""+toJsString(alert_content)+"\")";
				getJsWebView().loadUrl(paramter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String toJsString(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if(c < 0x20 || c == '<' || c == '>' || c == '&' || c == '%' || c == '\u2028' || c == '\u2029'){
					sb.append(String.format("\\u%04x", (int)c));
				}else{
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	@Override 
	public boolean HandleShouldOverrideUrlLoading(WebView view, String url){
		// The inject map is fetched with fixed arguments, and its URL list for the current page is
		// passed along with the link to loadUrlOfOwnHost.
		InjectMap injectmap = AnalyzeInjectMap.getInstance(getActivity().getApplicationContext(), "beijing", "mobile").getInjectmap();
		if(CommonUtils.loadUrlOfOwnHost(view, url, injectmap.getURLs(getUrl())))
			setUrl(url);
		// Returning true on every path stops the WebView from following the link itself. The
		// stored url changes only when loadUrlOfOwnHost reports true.
		return true;
	}

	private synchronized void addReturnResult(String func_name,String params){
		
		onReturnResult.put(func_name, params);
	}
	
	/**
	 * Reads and removes in one synchronized step so each result is handed out once. If f was
	 * stored as ok, the first call returns ok and the next returns the string undefined, as does a
	 * name never stored.
	 */
	private synchronized String getReturnResult(String func_name){
		String ret = "";
		if(!onReturnResult.containsKey(func_name)){
			ret = "undefined";
		}else{
			ret = onReturnResult.get(func_name).toString();
			onReturnResult.remove(func_name);
		}
		return ret;
	}
			
	private void handle_ReturnsaveWebview(Intent intent){
		try{
			String target = intent.getStringExtra("target");
			if(target.equals("MAIN")){
				String func_name = intent.getStringExtra("func_name");
				String ret = intent.getStringExtra("ret");
				// A later broadcast for the same func_name overwrites a result that has not been
				// read yet.
				addReturnResult(func_name, ret);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void handle_on_url(Intent intent){
		try{
			String a_to = intent.getStringExtra("a_to");
			if(a_to.equals(FlowQueryCons.MAIN)){
				String func_name = intent.getStringExtra("func_name");
				String url = intent.getStringExtra("url");
				// With func_name f and url a"b this builds javascript:f("a\"b"), and only the url
				// is escaped.
				String paramter = "javascript:"+func_name+"(\""+toJsString(url)+"\")";
				// ON_URL_404 callbacks take no argument, so the url is dropped for that name.
				if(func_name.equals(FlowQueryIspFragment.ON_URL_404))paramter = "javascript:"+func_name+"()";
				getJsWebView().loadUrl(paramter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	private void handleNotifyWebView(Intent intent){
		try{
			String target = intent.getStringExtra("target");
			if(target.equals(FlowQueryCons.MAIN)){
				String paramter = intent.getStringExtra("paramter");
				// The script arrives ready-made from the sender and is loaded as it is; only
				// MAIN-targeted notifications are applied.
				getJsWebView().loadUrl(paramter);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the URL to HandlerForWebView so the load runs on the handler's thread. LocalgetWebview
	 * calls this from the bridge's background thread.
	 */
	private void operatorWebView(String paramter){
		try{
			Bundle message=new Bundle();
			message.putString("paramter", paramter);
			Message msg = new Message();
			msg.what=FlowQueryCons.DEFALT_WEBVIEW_MSG;
			msg.setData(message);
			HandlerForWebView.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();		
		// Releases both the receiver and the ZYCBOX interface that onCreateView added, so a
		// recreated view can register them again without doubling them.
		TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
		theApp.getLocalBroadcastManager().unregisterReceiver(mLocalReceiver);
		getJsWebView().removeJavascriptInterface("ZYCBOX");
	}
			
	/**
	 * These methods are exposed to page JavaScript as window.ZYCBOX and run on a WebView
	 * background thread, so the ones that touch the WebView hand the work to HandlerForWebView.
	 */
	public class FqfJsToAndroid{
		@JavascriptInterface
		public void LogWebview(String isChannel,String log_event,String log_tag){
			try{
				// isChannel is a string flag: only the exact text true appends the app channel to
				// the event name.
				if(isChannel.equals("true")){
					String strChannel = CommonUtils.getChannel(getActivity());
					log_event +=strChannel;
				}
				CommonUtils.flowQueryStatistics(getActivity(),log_event,log_tag);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void ErrorWebview(){
			try{
				HandlerForWebView.sendEmptyMessage(FlowQueryCons.ERROR_WEBVIEW_MSG);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void DialogWebview(String url){
			try{
				// The hidden web view is first told, as MAIN, to load about:blank, and then a new
				// FlowQueryUiActivity is started with the url.
				FlowBoxBroadcast.sendHideWebviewLoadUrlBroadcast(getActivity(), "about:blank", FlowQueryCons.MAIN);				
				
				Intent intent = new Intent(getActivity(),FlowQueryUiActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				CommonUtils.startActivity(getActivity(), intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void HiddenWebview(String url){
			try{
				// Passes the url to the hidden web view with MAIN as the sender tag.
				FlowBoxBroadcast.sendHideWebviewLoadUrlBroadcast(getActivity(), url, FlowQueryCons.MAIN);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void NotifyWebview(String a_to,String a_js){
			try{
				// Only messages for HIDDEN are forwarded. The script first sets the page variable
				// zyc_from_android_js to an escaped copy of a_js, then runs a_js; for a_js f() it
				// is javascript:zyc_from_android_js ="f()";f();;
				if(a_to.equals(FlowQueryCons.HIDDEN)){
					String paramter="javascript:zyc_from_android_js =\""+toJsString(a_js)+"\";"+a_js+";";
					FlowQueryBroadcast.sendNotifyWebView(getActivity(),FlowQueryCons.MAIN,a_to,paramter,a_js);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
			
		@JavascriptInterface
		public String ReturngetWebview(String a_js){
			String ret = "";
			try{
				ret = getReturnResult(a_js);
			}catch(Exception e){
				e.printStackTrace();
			}
			return ret;
		}
		
		@JavascriptInterface
		public void LocalsaveWebview(String local_name,String data_string){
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
				String paramter = "javascript:on_localget_webview(\""+toJsString(local_name)+"\",\""+toJsString(ret)+"\")";
				operatorWebView(paramter);
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
	}
	
	public class LocalReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context,Intent intent){
			
			// Each action maps to one handler, and each handler checks its own target or a_to
			// extra and catches its own exceptions.
			String action = intent.getAction();
			if(action.equals(FlowQueryBroadcast.FLOWQUERY_NotifyWebview)){
				handleNotifyWebView(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_on_url)){
				handle_on_url(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_ReturnsaveWebview)){
				handle_ReturnsaveWebview(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_hiddenwebview_alert)){
				handle_hiddenwebview_alert(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_startup_url_loadcomplete)){
				handle_startup_url_loadcomplete(intent);
			}else if(action.equals(FlowQueryBroadcast.FLOWQUERY_startup_url_loaderror)){
				handle_startup_url_loaderror(intent);
			}
		}
	}
}
