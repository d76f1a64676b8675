/*
 * Web page fragment that shows a fixed buy-flow index page. It sets the inherited backType to
 * "finish". It registers a global receiver for login and logout broadcasts and a local receiver
 * for tab changes, which passes isp_select to the page's ispSelect function. Both receivers are
 * unregistered in onDestroy. On logout it clears the index page's cookies and loads that page
 * again.
 */
package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavo.common.broadcast.FlowBoxBroadcast;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.TheApplication;

public class BuyFlowFragment extends MainWebviewFragment {

	public static BuyFlowFragment newInstance() {
		BuyFlowFragment newFragment = new BuyFlowFragment();

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is in place while the base onCreate runs.
		backType = "finish";

		super.onCreate(savedInstanceState);
		setUrl("http://www.vendor.example/baotong/box/index2");

		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS2);
		filter.addAction(MainActivity.ACTION_USER_LOGOUT);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_FAIL2);
		getActivity().registerReceiver(receiver, filter);

		// event broadcast
		IntentFilter filterForEventBroadcast = new IntentFilter();
		filterForEventBroadcast.addAction(FlowBoxBroadcast.ACTION_title_tab_change);
		// The local broadcast manager only delivers broadcasts sent inside this app, so it is used
		// for the tab-change event.
		theApp.getLocalBroadcastManager().registerReceiver(
				eventBroadcastReceiver, filterForEventBroadcast);
	}

	private BroadcastReceiver eventBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FlowBoxBroadcast.ACTION_title_tab_change.equals(intent.getAction())) {
				// Defaults to 1 when the extra is missing. For example, 2 becomes
				// javascript:ispSelect("2"), and the page receives the number as a string.
				int isp_select = intent.getIntExtra("isp_select", 1);
				getJsWebView().loadUrl(
						"javascript:ispSelect(\"" + isp_select + "\")");
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.ACTION_USER_LOGIN_SUCCESS.equals(intent.getAction())) {
				getJsWebView().reload();
			} else if (MainActivity.ACTION_USER_LOGIN_SUCCESS2.equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('1')");
			} else if (MainActivity.ACTION_USER_LOGIN_FAIL2.equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('0')");
			} else if (MainActivity.ACTION_USER_LOGOUT.equals(intent.getAction())) {
				// The index page is loaded fresh, not reloaded, so the session resets to the start
				// page without the removed cookies.
				removeCookie(context, "http://www.vendor.example/baotong/box/index2");
				LoadUrl("http://www.vendor.example/baotong/box/index2");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered from the manager it was registered with: the activity for
		// one, the local broadcast manager for the other.
		getActivity().unregisterReceiver(receiver);
		TheApplication theApp = (TheApplication) getActivity()
				.getApplicationContext();
		theApp.getLocalBroadcastManager().unregisterReceiver(
				eventBroadcastReceiver);
	}
}
