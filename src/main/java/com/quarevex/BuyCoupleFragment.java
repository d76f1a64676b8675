/*
 * Web view fragment for the coupon shop. It sets the shop URL at creation. While the fragment
 * lives, a broadcast receiver registered on the activity reloads the shop after login. After
 * logout it first clears the shop's cookies and then reloads.
 */
package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.network.ApiUrl;

/**
 * 优惠劵商城
 */
public class BuyCoupleFragment extends MainWebviewFragment {

	public static BuyCoupleFragment newInstance() {
		BuyCoupleFragment newFragment = new BuyCoupleFragment();

		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrl(ApiUrl.COUPON_SHOP);

		// 登录、注销以后重新加载商城
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS);
		filter.addAction(MainActivity.ACTION_USER_LOGOUT);
		// Registered on the hosting activity, so it must be unregistered in onDestroy. The
		// receiver field is set at construction, so it exists before this line runs.
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.ACTION_USER_LOGIN_SUCCESS.equals(intent.getAction())) {
				LoadUrl(ApiUrl.COUPON_SHOP);
			} else if (MainActivity.ACTION_USER_LOGOUT.equals(intent.getAction())) {
				// Cookies are removed before the reload, so the shop page does not come back still
				// signed in as the user who logged out.
				removeCookie(context, ApiUrl.COUPON_SHOP);
				LoadUrl(ApiUrl.COUPON_SHOP);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
