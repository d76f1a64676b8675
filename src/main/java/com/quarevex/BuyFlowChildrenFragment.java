/*
 * Web page fragment built on MainWebviewFragment, placed in its own layout under a TitleBar.
 * onCreate loads an optional "url" extra from the activity's intent and registers a receiver for
 * login and logout broadcasts; onDestroy unregisters it. The back button follows backType. Loading
 * a URL that mentions cashin or cashback switches the title bar to a cash-help style, whose button
 * opens a help page in CommonWebViewActivity. setTitle copies page titles into the bar, subject to
 * filters.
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
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.flowbox.CommonWebViewActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;

import org.json.JSONObject;

public class BuyFlowChildrenFragment extends MainWebviewFragment {
	private TitleBar mTitleBar;
	/**
	 * "finish" and "back" are handled specially; any other value, including this default, finishes
	 * the activity.
	 */
	private String backType = "none";

	public void setBackType(String backType) {
		this.backType = backType;
	}

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	public static BuyFlowChildrenFragment newInstance() {
		BuyFlowChildrenFragment newFragment = new BuyFlowChildrenFragment();

		return newFragment;
	}

	public void handleShowCashHelp() {
		mTitleBar.setTitleBarAsBackAndCashHelpStyle();
		mTitleBar.setCashHelpBtnOnClickListener(titileCashHelpBtnOnClickListener);
	}

	private View.OnClickListener titileCashHelpBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the cashback help page with a localized title.
			startWebViewActivityContact(
					"http://www.vendor.example/baotong/box/cashback_help",
					getResources().getString(R.string.cashhelp_title));
		}

	};

	private void startWebViewActivityContact(String url, String str_title) {
		try {
			// CommonWebViewActivity receives this JSON as a string in the "parameter" extra, with
			// contact set to 0.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", str_title);
			jsonObject.put("url", url);
			jsonObject.put("contact", 0);

			Intent intent = new Intent(getActivity(),
					CommonWebViewActivity.class);
			intent.putExtra("parameter", jsonObject.toString());
			getActivity().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TheApplication applicationContext = (TheApplication) getActivity()
				.getApplicationContext();

		super.onCreate(savedInstanceState);

		String url = getActivity().getIntent().getStringExtra("url");
		// A missing or empty extra leaves the fragment's URL unchanged.
		if (url != null && !url.equals("")) {
			setUrl(url);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS2);
		filter.addAction(MainActivity.ACTION_USER_LOGOUT);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_FAIL2);
		// Registered on the activity and unregistered in onDestroy, so the activity must still be
		// attached at both points.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MainActivity.ACTION_USER_LOGIN_SUCCESS.equals(intent.getAction())) {
				// LOGIN_SUCCESS reloads the whole page, while SUCCESS2 and FAIL2 tell the page
				// through boxlogin with '1' or '0'.
				getJsWebView().reload();
			} else if (MainActivity.ACTION_USER_LOGIN_SUCCESS2.equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('1')");
			} else if (MainActivity.ACTION_USER_LOGIN_FAIL2.equals(intent.getAction())) {
				getJsWebView().loadUrl("javascript:boxlogin('0')");
			} else if (MainActivity.ACTION_USER_LOGOUT.equals(intent.getAction())) {
				try {

					// Cookies for the current URL are removed before the reload, so the page loads
					// without them.
					removeCookie(context, getUrl());
					getJsWebView().reload();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public void setTitle(String strTitle) {
		try {
			// Empty titles and the not-found page title are skipped, so the previous title stays.
			if ((strTitle == null || strTitle.equals(""))
					|| strTitle.equals("找不到网页")) {
				return;
			}
			if (isDetached())
				return;
			// Longer titles are dropped. For example, a 16-character title leaves the bar
			// unchanged.
			if (strTitle.length() <= 15) {
				mTitleBar.setTitle(strTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.buyflowquerychildrenfragment,
				container, false);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainll);

		// The base fragment's web view is nested inside this layout's mainll container.
		View v2 = super.onCreateView(inflater, container, savedInstanceState);
		ll.addView(v2);

		// handle title bar
		mTitleBar = (TitleBar) v.findViewById(R.id.telephone_box_titlebar);
		mTitleBar.setTitleBarAsBackStyle(0);
		mTitleBar.setBackBtnOnClickListener(titileBackBtnOnClickListener);
		return v;
	}

	private View.OnClickListener titileBackBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (backType.equals("finish")) {
				getActivity().finish();
			} else if (backType.equals("back")) {
				// With "back", the web view's history is used first, and the activity finishes
				// only when there is no page to return to.
				if (getJsWebView().canGoBack()) {
					getJsWebView().goBack();
				} else {
					getActivity().finish();
				}
			} else {
				getActivity().finish();
			}

		}

	};

	@Override
	public boolean HandleShouldOverrideUrlLoading(WebView view, String url) {
		// A URL such as one ending in "cashback_help" shows the cash-help button; any other URL
		// restores the plain back style. The URL is loaded in the same view, and the method
		// returns true.
		if (url.contains("cashin") || url.contains("cashback")) {
			handleShowCashHelp();
		} else {
			mTitleBar.setTitleBarAsBackStyle(0);
		}
		view.loadUrl(url);
		return true;
	}

}
