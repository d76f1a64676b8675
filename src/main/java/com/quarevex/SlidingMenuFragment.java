/*
 * Drives a sliding side menu that shows either a logged-out layout or the account's balance,
 * coupon count and masked phone number, and opens other screens from its menu buttons. Login state
 * is the stored "uid": setState reads it and the other values from yShared and toggles the paired
 * before-login and after-login views. Broadcasts, onResume and the two network requests all end in
 * setState, and each request first writes its result into yShared. The receiver and the
 * pay-success observer are added in onCreate and removed in onDestroy. The views must be looked up
 * in onCreateView before any setState call.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dialog.ShareSuccessToast;
import com.ralvavo.common.flowquery.FlowQueryActivity;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.datacenter.bean.ShareData;
import com.ralvavo.flowbox.CommonWebViewActivity;
import com.ralvavo.flowbox.FeedbackFragmentActivity;
import com.ralvavo.flowbox.FlowCouponWebViewActivity;
import com.ralvavo.flowbox.LoginFragmentActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.PushRecordActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.network.Http_BoxUser;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.yShared;

import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the application's pay-success observable. Each notification re-reads the order red-dot
 * preference and shows or hides the dot.
 */
public final class SlidingMenuFragment extends BaseFragment implements Observer {
	
	private View mainView;

	
	/**
	 * These views are visible only after login; UiForAfterLogin shows them and beforelogin_ll is
	 * its opposite.
	 */
	View wrapBoxbean, flowVolume_ll, beforelogin_ll;

	
	View wrapLogout;
	/**
	 * Filled only in UiForAfterLogin, from the "boxbean", "tel" and "myflowcoupon" values in
	 * yShared.
	 */
	TextView tvBoxbean,tvTel,tvMyFlowCoupon;
	
	
	LinearLayout btnLogin;
	

	/**
	 * Each before/after pair is always set to opposite visibilities by UiForAfterLogin and
	 * UiForBeforeLogin.
	 */
	View slidingmenu_flowcoupon_before_login_ll;
	View slidingmenu_flowcoupon_after_login_ll;
	
	View slidingmenu_money_before_login_ll;
	View slidingmenu_money_after_login_ll;
	
	
	/**
	 * 分享成功弹窗
	 * */
	private ShareSuccessToast mShareSuccessToast;
	
	
	/**
	 * Routes every action in onCreate's filter. Both login successes and buy success go to
	 * mybeans, and so do exchange success and balance change. Force logout goes to logout. Login
	 * fail and logout only redraw through setState.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			// The negated test sends the two login-success actions and buy success to the else
			// branch.
			if ((!MainActivity.ACTION_USER_LOGIN_SUCCESS.equals(action))
					&& (!MainActivity.ACTION_USER_BUYSUCCESS.equals(action))
					&& (!MainActivity.ACTION_USER_LOGIN_SUCCESS2.equals(action))) {
				if (MainActivity.ACTION_USER_FORCE_LOGOUT.equals(action)) {
					logout();
				} else if (MainActivity.ACTION_EXCHANGE_SUCCESS.equals(action) || MainActivity.ACTION_YUE_CHANGE.equals(action)) {
					mybeans();
				} else {
					setState();
				}
			} else {
				mybeans();
			}
		}
	};
	/**
	 * 在线客服按钮事件
	 * */
	OnClickListener onlineCsBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intentOnlineCS = new Intent(getActivity(), FeedbackFragmentActivity.class);
			startActivity(intentOnlineCS);
		}
	};
	
	/**
	 * 关于
	 * 按钮事件
	 * */
	OnClickListener aboutBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			StringBuffer strUrlBuffer = new StringBuffer();
			strUrlBuffer.append("http://www.flowbox.example/baotong/box/aboutus_v2");

			// If reading the version throws, the URL ends in "?v=" with no value and the page
			// still opens.
			strUrlBuffer.append("?v=");
			try {
				String version = CommonUtils.getVersionName(getActivity());
				strUrlBuffer.append(version);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Uses the variant that sets "contact" to 1; the other web-view helpers pass 0.
			startWebViewActivityContact(strUrlBuffer.toString(),
					getResources().getString(R.string.about_title));
		}
	};
	/**
	 * 分享 按钮事件
	 * */
	OnClickListener shareBtnOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			ShareData shareData = new ShareData();
			shareData.setMessage(getResources().getString(
					R.string.share_content));
			// The code is empty, and the website ends in "?fr=" with no value appended.
			shareData.setCode("");
			shareData.setMedia(getResources().getString(R.string.share_media));
			shareData.setWebsite("http://www.flowbox.example/baotong/box/llbox" + "?fr=");
			((MainActivity) getActivity()).Share(shareData,
					153);
		}
	};

	/**
	 * 流量券 按钮事件
	 * */
	OnClickListener flowCouponBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A uid above 0 counts as logged in, the same test used by setState and the balance
			// click.
			if (yShared.getInt("uid") > 0) {
				String couponPath = "http://www.flowbox.example/baotong/box/couponmine"
						+ "?coupon_type="
						+ "valid_coupon";
				startFlowCouponWebViewActivity(couponPath);
			} else {
				CommonUtils.startActivity(getActivity(),LoginFragmentActivity.class);
			}
		}
	};
	
	
	/**
	 * Undoes both registrations made in onCreate. getActivity is called here, so this relies on
	 * the fragment still being attached.
	 */
	public void onDestroy() {
		TheApplication currentTheApp = ((TheApplication) getActivity().getApplicationContext());
		currentTheApp.getmPaySuccessObservable().deleteObserver(this);
		getActivity().unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public static SlidingMenuFragment newInstance() {
		SlidingMenuFragment fragment = new SlidingMenuFragment();
		return fragment;
	}

	/**
	 * Ignores both arguments and re-reads the preference. It needs mainView, which onCreateView
	 * sets.
	 */
	public void update(Observable observable, Object data) {
		ImageView slidingmenu_red_circle_iv = (ImageView) this.mainView
				.findViewById(R.id.slidingmenu_red_circle_iv);
		boolean isShowOrderRedCircle = Preferences
				.isShowOrderRedCircle(getActivity());
		if (isShowOrderRedCircle) {
			slidingmenu_red_circle_iv.setVisibility(View.VISIBLE);
		} else {
			slidingmenu_red_circle_iv.setVisibility(View.GONE);
		}
	}

	/**
	 * The observer registration is wrapped so that a failure there does not stop the receiver from
	 * being registered below.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			TheApplication currentTheApp = ((TheApplication) getActivity().getApplicationContext());
			currentTheApp.getmPaySuccessObservable().addObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Created here because onDestroyView cancels its timer, so it must exist before the view
		// is destroyed.
		mShareSuccessToast = new ShareSuccessToast(getActivity());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_FAIL);
		filter.addAction(MainActivity.ACTION_USER_LOGOUT);
		filter.addAction(MainActivity.ACTION_USER_BUYSUCCESS);
		filter.addAction(MainActivity.ACTION_USER_FORCE_LOGOUT);
		filter.addAction(MainActivity.ACTION_USER_LOGIN_SUCCESS2);
		filter.addAction(MainActivity.ACTION_EXCHANGE_SUCCESS);
		filter.addAction(MainActivity.ACTION_YUE_CHANGE);
		getActivity().registerReceiver(this.receiver, filter);
	}
	
	
	
	/**
	 * 账户流量券 请求
	 * */
	private void myFlowCoupon() {
		// On result 0 the "data" double is cast to int and stored, so 12.7 becomes 12, and then
		// the UI is redrawn. Other results are ignored silently. A JSON error or HTTP failure
		// shows a network-error toast.
		Http_BoxUser http = new Http_BoxUser(getActivity(), new ResponseHttpStatusHandler() {
					@Override
					public void onSuccess_For_Http(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int result = json.getInt("result");
							switch (result) {
							case 0:
								yShared.set("myflowcoupon", (int)json.getDouble("data"));
								setState();
								break;
							case 2:

							default:
								break;
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), R.string.net_error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure_For_Http(String response) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}
				});
		http.myFlowCoupon();
	}
	
	
	/**
	 * 钱包 请求
	 * */
	private void mybeans() {
		// Starts the coupon request first, so both requests are in flight together. Each callback
		// calls setState on its own, so the menu may redraw twice, in whichever order the
		// responses arrive.
		myFlowCoupon();
		Http_BoxUser http = new Http_BoxUser(getActivity(), new ResponseHttpStatusHandler() {
					@Override
					public void onSuccess_For_Http(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int result = json.getInt("result");
							switch (result) {
							case 0:
								// Stored as a float and shown with two decimals by
								// UiForAfterLogin.
								yShared.set("boxbean", (float)json.getDouble("data"));
								setState();
								break;
							case 2:

							default:
								break;
							}
						} catch (JSONException e) {
							Toast.makeText(getActivity(), R.string.net_error,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure_For_Http(String response) {
						Toast.makeText(getActivity(), R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}
				});
		http.mybeans();
	}
	
	/**
	 * 注销 请求
	 * */
	private void logout() {
		// A uid of -1 fails the "> 0" login test everywhere, so later setState calls show the
		// logged-out layout.
		yShared.set("uid", -1);
		yShared.set("psw", "");

		JPushInterface.setAlias(getActivity(), "flowbox", null);
		
		// This fragment's own receiver also gets the action and runs setState.
		getActivity().sendBroadcast(new Intent(MainActivity.ACTION_USER_LOGOUT));

		// Uses a plain handler, so the server's response is not acted on.
		Http_BoxUser http = new Http_BoxUser(getActivity(), new ResponseHttpStatusHandler());
		http.logout();

		// 注销后界面显示登录状态时界面显示
		UiForBeforeLogin();

	}
	
	/**
	 * Every refresh path ends here. It needs the views assigned in initUiBaseData, or the UI
	 * methods dereference null fields.
	 */
	private void setState(){
		if (yShared.getInt("uid") > 0) {
			UiForAfterLogin();
		} else {
			UiForBeforeLogin();
		}
	}
	
	private void UiForAfterLogin(){
		this.slidingmenu_flowcoupon_before_login_ll.setVisibility(View.GONE);
		this.slidingmenu_money_before_login_ll.setVisibility(View.GONE);
		this.slidingmenu_money_after_login_ll.setVisibility(View.VISIBLE);
		this.slidingmenu_flowcoupon_after_login_ll.setVisibility(View.VISIBLE);
		this.flowVolume_ll.setVisibility(View.VISIBLE);
		this.wrapBoxbean.setVisibility(View.VISIBLE);
		this.beforelogin_ll.setVisibility(View.GONE);
		this.wrapLogout.setVisibility(View.VISIBLE);
		// Formats the balance with two decimals, for example 3.5 as "3.50" and 0 as "0.00".
		DecimalFormat df = new DecimalFormat("0.00");
		this.tvBoxbean.setText(df.format(yShared.getFloat("boxbean")));
		// Keeps the first three characters and everything from index 7, replacing indexes 3 to 6
		// with four stars, so "12345678901" shows as "123****8901".
		this.tvTel.setText(yShared.getString("tel").substring(0, 3) + "****" + yShared.getString("tel").substring(7));
		this.tvMyFlowCoupon.setText("" + yShared.getInt("myflowcoupon"));
		
	}
	
	
	/**
	 * Leaves flowVolume_ll and wrapBoxbean untouched; only the listed views are switched back.
	 */
	private void UiForBeforeLogin(){
		this.beforelogin_ll.setVisibility(View.VISIBLE);
		this.wrapLogout.setVisibility(View.GONE);	
		
		this.slidingmenu_flowcoupon_before_login_ll.setVisibility(View.VISIBLE);
		this.slidingmenu_money_before_login_ll.setVisibility(View.VISIBLE);
		this.slidingmenu_money_after_login_ll.setVisibility(View.GONE);
		this.slidingmenu_flowcoupon_after_login_ll.setVisibility(View.GONE);
		
	}
	
	/**
	 * Stops the toast's timer once the view is gone.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		mShareSuccessToast.getmTimer().cancel();
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, so the fragment manager adds the view itself.
		this.mainView = inflater.inflate(
				R.layout.sliding_fragment, container, false);
		ImageView slidingmenu_red_circle_iv = (ImageView) this.mainView
				.findViewById(R.id.slidingmenu_red_circle_iv);
		boolean isShowOrderRedCircle = Preferences
				.isShowOrderRedCircle(getActivity());
		if (isShowOrderRedCircle) {
			slidingmenu_red_circle_iv.setVisibility(View.VISIBLE);
		} else {
			slidingmenu_red_circle_iv.setVisibility(View.GONE);
		}

		// Assigns every view field that setState uses. onResume runs after this method, so its
		// first setState finds them set.
		initUiBaseData(this.mainView);
		return this.mainView;
	}

	
	OnClickListener recordBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Clears the order red-dot flag, then notifies observers. This fragment's update then
			// hides the dot.
			Preferences.setShowOrderRedCircle(getActivity(), false);
			TheApplication currentTheApp = ((TheApplication) SlidingMenuFragment.this
					.getActivity().getApplicationContext());
			currentTheApp.getmPaySuccessObservable().dataChange();

			String orderId = Preferences
					.getOrderId(SlidingMenuFragment.this.getActivity());
			StringBuffer strUrlBuffer = new StringBuffer();
			strUrlBuffer.append("http://www.flowbox.example/baotong//box/consumption");
			// The order id is appended only when non-empty; otherwise the bare consumption page
			// opens.
			if (!orderId.equals("")) {
				strUrlBuffer.append("?buyorderid=");
				strUrlBuffer.append(orderId);
			}

			startWebViewActivity(strUrlBuffer.toString(),
					SlidingMenuFragment.this.getResources().getString(
							R.string.record_title));
		}
	};

	OnClickListener pushBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			MainActivity mainActivity = (MainActivity) getActivity();
			CommonUtils.startActivity(mainActivity,
					PushRecordActivity.class);
		}
	};

	OnClickListener paytalkfeeBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			CommonUtils.LoadPayFee(SlidingMenuFragment.this.getActivity(),
					"slide");
		}
	};

	
	/**
	 * 流量查询点击事件
	 * */
	OnClickListener flowQueryBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			
			MainActivity mainActivity = (MainActivity) getActivity();
			
			CommonUtils.startActivity(mainActivity,
					FlowQueryActivity.class);
							
			// Records the flow-query entry event after starting the activity.
			CommonUtils.flowQueryStatistics(mainActivity,FlowQueryActivity.EVENT_FLOWQUERY,FlowQueryActivity.ENTER_FLOWQUERY);
		}
		
	};
	
	/**
	 * 流量券市场点击事件
	 * */
	OnClickListener couponOnsaleBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			CommonUtils.LoadCouponOnSale(SlidingMenuFragment.this.getActivity());
		}
	};
	
	private void initUiBaseData(View view) {
		view.findViewById(R.id.slidingmenu_record_btn).setOnClickListener(
				this.recordBtnOnClickListener);
		view.findViewById(R.id.slidingmenu_paytalkfee_btn)
				.setOnClickListener(this.paytalkfeeBtnOnClickListener);

		view.findViewById(R.id.slidingmenu_share_btn).setOnClickListener(
				this.shareBtnOnClickListener);
		view.findViewById(R.id.slidingmenu_about_btn).setOnClickListener(
				this.aboutBtnOnClickListener);
		view.findViewById(R.id.slidingmenu_onlinecustomservice_btn)
				.setOnClickListener(this.onlineCsBtnOnClickListener);
		view.findViewById(R.id.slidingmenu_flowquery_btn)
		.setOnClickListener(this.flowQueryBtnOnClickListener);
		view.findViewById(R.id.slidingmenu_coupon_onsale_btn)
		.setOnClickListener(this.couponOnsaleBtnOnClickListener);

		slidingmenu_flowcoupon_before_login_ll=view.findViewById(R.id.slidingmenu_flowcoupon_before_login_ll);
		slidingmenu_flowcoupon_after_login_ll=view.findViewById(R.id.slidingmenu_flowcoupon_after_login_ll);
		slidingmenu_money_before_login_ll=view.findViewById(R.id.slidingmenu_money_before_login_ll);
		slidingmenu_money_after_login_ll=view.findViewById(R.id.slidingmenu_money_after_login_ll);
		
		
		btnLogin = (LinearLayout) view.findViewById(R.id.slidingmenu_login_btn);
		
		// When the login red-circle preference is false, the tag view is removed from its parent
		// and the empty branch keeps it.
		View tagLogin = view.findViewById(R.id.tag_login);		
		if(Preferences.isShowLoginRedCircle(getActivity())){
		}else{
			((RelativeLayout) view.findViewById(R.id.wrap_btn_login)).removeView(tagLogin);
		}		
		
		wrapBoxbean = view.findViewById(R.id.wrap_boxbean);
		wrapLogout = view.findViewById(R.id.wrap_btn_logout);
		
		tvBoxbean = (TextView) view.findViewById(R.id.slidingmenu_money);
		tvMyFlowCoupon = (TextView) view.findViewById(R.id.slidingmenu_flowcoupon);
		
		tvTel = (TextView) view.findViewById(R.id.slidingmenu_tel);
		beforelogin_ll = view.findViewById(R.id.slidingmenu_beforelogin_ll);
		flowVolume_ll = view.findViewById(R.id.slidingmenu_myflowvolume_rl);
		
		flowVolume_ll.setOnClickListener(flowCouponBtnOnClickListener);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					((RelativeLayout) btnLogin.findViewById(R.id.wrap_btn_login))
							.removeViewAt(1);			
					Preferences.setShowLoginRedCircle(getActivity(), false);
				} catch (Exception e) {
				}
				Intent intent = new Intent(getActivity(), LoginFragmentActivity.class);
				startActivity(intent);
			}
		});

		wrapBoxbean.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yShared.getInt("uid") > 0) {
					// Refreshes balance and coupon count before opening the wallet page;
					// logged-out users are sent to login instead.
					mybeans();
					CommonUtils.loadMy$(getActivity());
				} else {
					CommonUtils.startActivity(getActivity(),
							LoginFragmentActivity.class);
				}
			}
		});

		view.findViewById(R.id.slidingmenu_logou_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						SlidingMenuFragment.this.confirmLogout();
					}
				});
	}

	/**
	 * Logout runs only from the positive button; cancel just closes the dialog.
	 */
	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sweet_title);
		builder.setMessage("确认要退出流量盒子吗？");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						logout();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Passes title, URL and contact flag 1 to the web view as one JSON string in the "parameter"
	 * extra.
	 */
	private void startWebViewActivityContact(String url,
			String title) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonObject.put("url", url);
			jsonObject.put("contact", 1);
			Intent intent = new Intent(getActivity(),
					CommonWebViewActivity.class);
			intent.putExtra("parameter", jsonObject.toString());
			getActivity().startActivity(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startFlowCouponWebViewActivity(String url) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", getResources().getString(R.string.my_flow_coupon_title));
			jsonObject.put("url", url);
			jsonObject.put("contact", 0);
			Intent intent = new Intent(getActivity(),
					FlowCouponWebViewActivity.class);
			// Brings an existing instance of the coupon page to the front instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("parameter", jsonObject.toString());
			getActivity().startActivity(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startWebViewActivity(String url, String title) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonObject.put("url", url);
			jsonObject.put("contact", 0);
			Intent intent = new Intent(getActivity(),
					CommonWebViewActivity.class);
			intent.putExtra("parameter", jsonObject.toString());
			getActivity().startActivity(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Redraws from stored state each time the menu returns to the foreground, picking up changes
	 * made elsewhere.
	 */
	public void onResume() {
		super.onResume();
		setState();
	}

	public void onPause() {
		super.onPause();
	}

}
