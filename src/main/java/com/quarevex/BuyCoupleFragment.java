package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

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
		filter.addAction("_box_user_login_success");
		filter.addAction("_box_user_logout_success");
		getActivity().registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("_box_user_login_success".equals(intent.getAction())) {
				LoadUrl(ApiUrl.COUPON_SHOP);
			} else if ("_box_user_logout_success".equals(intent.getAction())) {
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
