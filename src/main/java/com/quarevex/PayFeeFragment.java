/*
 * Payment-list fragment that sets its start page in onCreate and keeps only that exact URL in its
 * own web view; loadHtmlFile sends any other URL to BuyFlowChildrenActivity in the url extra.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavo.flowbox.BuyFlowChildrenActivity;
import com.ralvavo.utils.CommonUtils;

/**
 * 商品购买
 */

public class PayFeeFragment extends MainWebviewFragment {
	public static PayFeeFragment newInstance() {
		PayFeeFragment newFragment = new PayFeeFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUrl("https://www.payshop.example/baotong/goodsfee/list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void loadHtmlFile(String url, String data) {
		// The comparison uses equals, so the same page with a query string or a trailing slash
		// still opens a new activity.
		if (url.equals("https://www.payshop.example/baotong/goodsfee/list")) {
			super.loadHtmlFile(url, data);
		} else {
			// any other page opens in its own activity
			Intent intent = new Intent(getActivity(),
					BuyFlowChildrenActivity.class);
			// NEW_TASK lets the launch work even if the context CommonUtils starts it from is not
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			CommonUtils.startActivity(getActivity(), intent);
		}
	}
}
