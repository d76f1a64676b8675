/*
 * Sends app-internal broadcasts through the LocalBroadcastManager held by TheApplication, carrying
 * webview events as string extras. Each sender casts the context's application context to
 * TheApplication, builds a new Intent with one action constant and a fixed set of extra keys, and
 * sends it. A receiver must register for that action and read the same keys. Any exception, such
 * as an application object of another type, is caught and printed, so the caller gets no error and
 * nothing is sent.
 */
package com.ralvavo.common.flowquery;

import android.content.Context;
import android.content.Intent;

import com.ralvavo.flowbox.TheApplication;

public class FlowQueryBroadcast {
	/**
	 * Each action string equals its field name, and receivers filter on these exact values.
	 */
	public static final String FLOWQUERY_NotifyWebview="FLOWQUERY_NotifyWebview";
	public static final String FLOWQUERY_on_url="FLOWQUERY_on_url";
	public static final String FLOWQUERY_ReturnsaveWebview="FLOWQUERY_ReturnsaveWebview";
	public static final String FLOWQUERY_hiddenwebview_alert="FLOWQUERY_hiddenwebview_alert";
	public static final String FLOWQUERY_startup_url_loadcomplete="FLOWQUERY_startup_url_loadcomplete";
	public static final String FLOWQUERY_startup_url_loaderror="FLOWQUERY_startup_url_loaderror";
	public static final String FLOWQUERY_startup_url_start_load="FLOWQUERY_startup_url_start_load";

	public static void sendNotifyWebView(Context context,String source,String toTarget,String params,String js){
		try {
			TheApplication application=(TheApplication) context.getApplicationContext();
			Intent intent=new Intent();
			intent.putExtra("source", source);
			intent.putExtra("target", toTarget);
			// Receivers must read the params under the key spelled "paramter", exactly as written
			// here.
			intent.putExtra("paramter", params);
			intent.putExtra("js", js);
			intent.setAction(FLOWQUERY_NotifyWebview);
			application.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The "a_to" key is shared with the hidden-webview alert, while the two other webview senders
	 * address their receiver with "target".
	 */
	public static void send_On_url(Context context,String a_to,String func_name,String url){
		try {
			TheApplication application=(TheApplication) context.getApplicationContext();
			Intent intent=new Intent();
			intent.putExtra("a_to", a_to);
			intent.putExtra("func_name", func_name);
			intent.putExtra("url", url);
			intent.setAction(FLOWQUERY_on_url);
			application.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries ret and func_name under keys of the same names, addressed by "target".
	 */
	public static void sendReturnsaveWebview(Context context,String toTarget,String func_name,String ret){
		try {
			TheApplication application=(TheApplication) context.getApplicationContext();
			Intent intent=new Intent();
			intent.putExtra("target", toTarget);
			intent.putExtra("func_name", func_name);
			intent.putExtra("ret", ret);
			intent.setAction(FLOWQUERY_ReturnsaveWebview);
			application.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void sendHiddenWebviewAlert(Context context,String a_to,String url,String alert_content){
		try {
			TheApplication application=(TheApplication) context.getApplicationContext();
			Intent intent=new Intent();
			intent.putExtra("a_to", a_to);
			intent.putExtra("url", url);
			intent.putExtra("alert_content", alert_content);
			intent.setAction(FLOWQUERY_hiddenwebview_alert);
			application.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The three startup senders differ only in action and carry the URL as their single extra.
	 */
	public static void sendStartupUrlLoadComplete(Context context,String url) {
        sendCommonUrlAction(context, FLOWQUERY_startup_url_loadcomplete, url);
    }

    public static void sendStartupUrlLoadError(Context context,String url) {
        sendCommonUrlAction(context, FLOWQUERY_startup_url_loaderror, url);
    }

    public static void sendStartupUrlStartLoad(Context context, String url) {
        sendCommonUrlAction(context, FLOWQUERY_startup_url_start_load, url);
    }

    /**
     * Shared by the startup senders, and swallows failures the same way the other senders do.
     */
    private static void sendCommonUrlAction(Context context, String action, String url) {
        try {
            TheApplication application = (TheApplication) context.getApplicationContext();
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setAction(action);
            application.getLocalBroadcastManager().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
