/*
 * Web-view fragment that opens a fixed page and listens for login and logout broadcasts between
 * onCreate and onDestroy. Logout reloads the current URL; any other received action calls the
 * page's boxlogin function with the stored tel.
 */
package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralvavo.flowbox.MainActivity;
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
		pFilter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS);
		pFilter.addAction(MainActivity.ACTION_USER_LOGOUT);
		// Registered against the activity, so onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(receiver, pFilter);
	}
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(MainActivity.ACTION_USER_LOGOUT.equals(intent.getAction())){
				LoadUrl(getUrl());
			}else{
				getJsWebView().loadUrl(
						"javascript:boxlogin('" + yShared.getString("tel") + "')");	
			}			
		}
	};
}
