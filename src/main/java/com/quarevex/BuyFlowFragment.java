package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavo.flowbox.TheApplication;

public class BuyFlowFragment extends MainWebviewFragment {

	public static BuyFlowFragment newInstance() {
		BuyFlowFragment newFragment = new BuyFlowFragment();

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		backType = "finish";

		super.onCreate(savedInstanceState);
		setUrl("http://www.vendor.example/baotong/box/index2");

		IntentFilter filter = new IntentFilter();
		filter.addAction("_box_user_login_success");
		filter.addAction("_box_user_login_success2");
		filter.addAction("_box_user_logout_success");
		filter.addAction("_box_user_logout_fail2");
		getActivity().registerReceiver(receiver, filter);

		// event broadcast
		IntentFilter filterForEventBroadcast = new IntentFilter();
		filterForEventBroadcast.addAction("ACTION_title_tab_change");
		theApp.getLocalBroadcastManager().registerReceiver(
				eventBroadcastReceiver, filterForEventBroadcast);
	}

	private BroadcastReceiver eventBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_title_tab_change".equals(intent.getAction())) {
				int isp_select = intent.getIntExtra("isp_select", 1);
				getJsWebView().loadUrl(
						"javascript:ispSelect(\"" + isp_select + "\")");
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("_box_user_login_success".equals(intent.getAction())) {
				getJsWebView().reload();
			} else if ("_box_user_login_success2".equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('1')");
			} else if ("_box_user_logout_fail2".equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('0')");
			} else if ("_box_user_logout_success".equals(intent.getAction())) {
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
		getActivity().unregisterReceiver(receiver);
		TheApplication theApp = (TheApplication) getActivity()
				.getApplicationContext();
		theApp.getLocalBroadcastManager().unregisterReceiver(
				eventBroadcastReceiver);
	}
}
