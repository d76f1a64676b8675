/*
 * Sends app-local broadcasts through the application's LocalBroadcastManager: one carries a URL
 * and a source tag under one action, the other carries a selected tab index under another. Both
 * cast the context's application context to TheApplication, so callers must pass a context from
 * this app.
 */
package com.ralvavo.common.broadcast;

import android.content.Context;
import android.content.Intent;

import com.ralvavo.flowbox.TheApplication;

public class FlowBoxBroadcast {
	/**
	 * Receivers match on this action and read the "url" and "from" extras.
	 */
	public static final String ACTION_HIDEWEBVIEW_LOADURL = "ACTION_HIDEWEBVIEW_LOADURL";
	public static void sendHideWebviewLoadUrlBroadcast(Context context,String url,String FROM){
		
		TheApplication theApp = (TheApplication) context.getApplicationContext();
		Intent intent = new Intent();   
        
		intent.putExtra("url",url);
		intent.putExtra("from",FROM);
		
		intent.setAction(ACTION_HIDEWEBVIEW_LOADURL);  
        theApp.getLocalBroadcastManager().sendBroadcast(intent);  
	}
	
	public static final String ACTION_title_tab_change = "ACTION_title_tab_change";
	public static void sendTitleTabChangeBroadcast(Context context,int isp_select){
		
		TheApplication theApp = (TheApplication) context.getApplicationContext();
		Intent intent = new Intent();   
        
		intent.putExtra("isp_select",isp_select);
		
		intent.setAction(ACTION_title_tab_change);  
        theApp.getLocalBroadcastManager().sendBroadcast(intent);  
	}
	
}
