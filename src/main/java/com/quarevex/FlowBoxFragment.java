package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralvavo.utils.yShared;

public class FlowBoxFragment extends MainWebviewFragment{

	public static FlowBoxFragment newInstance() {
		FlowBoxFragment newFragment = new FlowBoxFragment();
		return newFragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrl("http://www.app-server.example/baotong/box/me");
		
		IntentFilter pFilter = new IntentFilter();
		pFilter.addAction("_box_user_login_success");
		pFilter.addAction("_box_user_logout_success");
		getActivity().registerReceiver(receiver, pFilter);
	}
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("_box_user_logout_success".equals(intent.getAction())){
				LoadUrl(getUrl());
			}else{
				getJsWebView().loadUrl(
						"javascript:boxlogin('" + yShared.getString("tel") + "')");	
			}			
		}
	};
}
