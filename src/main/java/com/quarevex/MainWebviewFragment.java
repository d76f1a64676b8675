/*
 * Hosts the main web page in a fragment and exposes a JavaScript bridge named ZYCBOX. Through it
 * the page starts payments, logs analytics events, opens order and coupon screens and gets phone
 * numbers back. Bridge calls arrive on the WebView's background thread, so they pass work to
 * Handler objects or post Runnables to mHandler. A payment goes through these steps: a bridge call
 * parses one order into the shared order fields, a pay-method dialog records the chosen method, a
 * PayDialog runs the payment, and MePayMoneyResultReceiver loads a result page and updates the
 * stored order-id lists. Unified payments take a separate path that ends by loading the order's
 * return URL with ret and id parameters, while activity results send chosen coupons and picked
 * numbers back to the page as JavaScript calls.
 */
package com.quarevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dialog.PaySelectDialog;
import com.dialog.PaySelectEnum;
import com.dialog.PaySelectResultReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavo.flowbox.MainActivity;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.ralvavo.common.alipay.PayUtils;
import com.ralvavo.common.alipay.Result;
import com.ralvavo.common.jswebview.WebViewFragment;
import com.ralvavo.common.pay.PayMoneyResultReceiver;
import com.ralvavo.common.pay.UnifiedPayUtils;
import com.ralvavo.commonenum.FeeType;
import com.ralvavo.datacenter.ParseJson;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.datacenter.bean.PayCouponData;
import com.ralvavo.datacenter.bean.PayData;
import com.ralvavo.datacenter.bean.PayFeeData;
import com.ralvavo.datacenter.bean.UnifiedPay;
import com.ralvavo.datacenter.bean.WebviewStatistics;
import com.ralvavo.flowbox.BuyFlowChildrenActivity;
import com.ralvavo.flowbox.CommonWebViewActivity;
import com.ralvavo.flowbox.FlowCouponWebViewActivity;
import com.ralvavo.flowbox.PayDialog;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.jstoandroid.JsToAndroid;
import com.ralvavo.network.Http_PayError;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.ConnectionDetector;
import com.ralvavo.utils.PickContact;
import com.ralvavo.utils.yShared;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainWebviewFragment extends WebViewFragment {
	private static final String LOG_TAG = "HotDogServerFragment";

	/**
	 * Passed unchanged as the backType extra to every page opened from
	 * HandleShouldOverrideUrlLoading.
	 */
	protected String backType = "none";
	private PaySelectDialog mPaySelectDialog;
	/**
	 * Pay method chosen in the selection dialog, and ALIPAY until a choice arrives.
	 * MePayMoneyResultReceiver reads it to decide whether order ids are added to the stored record
	 * lists (ALIPAY, on success) or removed from them (WXPAY, on failure).
	 */
	private PaySelectEnum mPaySelectResult = PaySelectEnum.ALIPAY;
	private PayDialog mPayDialog;
	private PayUtils mPayUtils = new PayUtils(getActivity());
	/**
	 * Each HandlerForPay* handler sets one of these three order fields and clears the other two.
	 * The pay-select and pay-result receivers then branch on whichever field is non-null.
	 */
	private PayData mPaydata;
	private PayCouponData mPayCoupondata;
	private PayFeeData mPayFeedata;
	/**
	 * Created at field initialisation, so its Runnables run on the Looper of the thread that
	 * constructed the fragment. Bridge methods post here to touch views and the activity.
	 */
	private Handler mHandler = new Handler();
	private Dialog mSinglePhoneChoise;
	/**
	 * Candidate numbers for the single-choice dialog. Both of its listeners index into this list,
	 * so it is set before the dialog is built.
	 */
	private List<String> mPhonesNumber;
	
	
	/**
	 * Final step of a unified payment: builds the return page from the UnifiedPay in msg.obj and
	 * the success flag in arg1. The boolean prints as text, so a return URL r with id 7 and arg1 1
	 * loads r?ret=true&id=7, and any other arg1 gives ret=false.
	 */
	private Handler unifiedPayResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			UnifiedPay unifiedPay = (UnifiedPay)msg.obj;
			LoadUrl(unifiedPay.getReturn_url() + "?ret=" +  (msg.arg1 == 1) + "&id=" + unifiedPay.getId());
		}
	};
	
	public static MainWebviewFragment newInstance() {
		MainWebviewFragment fragment = new MainWebviewFragment();
		return fragment;
	}

	/**
	 * Sends every navigation the web view would make to a new BuyFlowChildrenActivity that carries
	 * the url and backType. Returning true stops this web view from loading the page itself.
	 */
	@Override
	public boolean HandleShouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(getActivity(), BuyFlowChildrenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("backType", backType);
		CommonUtils.startActivity(getActivity(), intent);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApplication applicationContext = (TheApplication) getActivity()
				.getApplicationContext();
	}

	/**
	 * createInstance must run before CookieSyncManager.getInstance, which throws otherwise.
	 * Session cookies are then dropped and the change is synced to storage.
	 */
	public void removeCookie(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	public void loadHtmlFile(String url, String cookies) {
		getJsWebView().loadHtmlFile(url, cookies);
	}

	/**
	 * Records the url with setUrl first, so a later onCreateView reloads this page, then loads it
	 * with no cookies.
	 */
	public void LoadUrl(String url)
	{
		setUrl(url);
		loadHtmlFile(url,"");
	}
	/**
	 * Unregisters the bridge added in onCreateView, so the released view no longer exposes it to
	 * page scripts.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		getJsWebView().removeJavascriptInterface("ZYCBOX");
	}

	public void setTitle(String strTitle) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class builds the web view, which is placed inside this layout's mainll
		// container.
		View self = inflater.inflate(R.layout.mainwebviewfragment, container,
				false);
		LinearLayout ll = (LinearLayout) self.findViewById(R.id.mainll);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ll.addView(v);
		// The bridge is registered before the first load below, because page scripts only see
		// injected objects after the page is next loaded.
		JsToAndroidMain jsToAndroidMain = new JsToAndroidMain(this,getJsWebView(), 256);
		getJsWebView().addJavascriptInterface(jsToAndroidMain, "ZYCBOX");
		loadHtmlFile(getUrl(), "");
		return self;

	}

	/**
	 * Opens the coupon picker with a JSON parameter holding title, url and contact 0. Request code
	 * 201 routes its result to the first case of onActivityResult, and REORDER_TO_FRONT reuses an
	 * existing instance. JSON or resource errors are only logged.
	 */
	public void startFlowCouponWebViewActivity(String url) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", getResources().getString(R.string.select_flow_coupon_title));
			jsonObject.put("url", url);
			jsonObject.put("contact", 0);
			Intent intent = new Intent(getActivity(),FlowCouponWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("parameter", jsonObject.toString());
			startActivityForResult(intent, 201);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the hosting activity on this handler's thread when the page calls back().
	 */
	private Handler HandlerForBack = new Handler() {
		public void handleMessage(Message msg) {
			getActivity().finish();
		}
	};

	/**
	 * Coupon purchase entry, where msg.obj is the raw JSON from buycoupon. Unparseable data loads
	 * the coupon return page with ret=false and an empty orderId. Otherwise the pay-method dialog
	 * opens and its receiver continues the purchase.
	 */
	private Handler HandlerForPayCoupon = new Handler() {
		public void handleMessage(Message msg) {
			String buydata = (String) msg.obj;
			mPayFeedata = null;
			mPaydata = null;
			mPayCoupondata = ParseJson.ParsePayCouponData(buydata);
			if (mPayCoupondata == null) {
				loadHtmlFile(
						"http://www.shop.example/baotong/goodsflow/coupon_buy/return?ret=false&orderId=", "");
				return;
			}
			mPaySelectDialog = PaySelectDialog.showDialog(getActivity(), new LocalPaySelectResultReceiver()	,paySelectDialogOnCloseClickListener);
		}
	};
	/**
	 * Flow purchase entry from alipay(). On a parse failure the error page loads with an empty
	 * buyorderid. Otherwise the channel name is written into the good's picname before the
	 * pay-method dialog opens.
	 */
	private Handler HandlerForPay = new Handler() {
		public void handleMessage(Message msg) {
			String buydata = (String) msg.obj;
			mPayCoupondata = null;
			mPayFeedata = null;
			mPaydata = ParseJson.ParsePayData(buydata);
			if (mPaydata == null) {
				loadHtmlFile(
						"http://www.shop.example/baotong/box/error?buyorderid=", "");
				return;
			}
			String channel = CommonUtils.getChannel(getActivity());
			mPaydata.getGood().setPicname(channel);
			mPaySelectDialog = PaySelectDialog.showDialog(getActivity(), new LocalPaySelectResultReceiver()	,paySelectDialogOnCloseClickListener);
		}
	};
	/**
	 * Fee payment entry from alipayfee(), shaped like HandlerForPay but without the channel step.
	 */
	private Handler HandlerForPayFee = new Handler() {
		public void handleMessage(Message msg) {
			String buydata = (String) msg.obj;
			mPayCoupondata = null;
			mPaydata = null;
			mPayFeedata = ParseJson.ParsePayFeeData(buydata);
			if (mPayFeedata == null) {
				loadHtmlFile(
						"http://www.shop.example/baotong/box/error?buyorderid=", "");
				return;
			}
			mPaySelectDialog = PaySelectDialog.showDialog(getActivity(), new LocalPaySelectResultReceiver()	,paySelectDialogOnCloseClickListener);
		}
	};

	/**
	 * Completes a flow purchase reported by the page. The first-pay date is stored only while it
	 * reads 0, so the setup-to-pay event fires only on the call that first sets it, and only if a
	 * setup date was recorded. It then raises the order badge flag, notifies the pay-success
	 * observable and logs a price event for a flow or fee order.
	 */
	public void handlePayFlowSuccess() {
		long lPayDate = Preferences.getPayDate(getActivity());
		if (lPayDate == 0) {
			Date date = new Date();
			Preferences.setPayDate(getActivity(),date.getTime());
			long lSetupDate = Preferences.getSetupDate(getActivity());
			if (lSetupDate != 0L) {
				boxSetupAndPayEvent("setup_pay_event_",lSetupDate,date.getTime());
			}
		}
		Preferences.setShowOrderRedCircle(getActivity(),true);
		TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
		theApp.getmPaySuccessObservable().dataChange();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
		if (mPaydata != null) {
			boxpay("pay_flow_",mPaydata.getGood().getFlowprice());
		}
		if (mPayFeedata != null) {
			boxpay("pay_fee_",mPayFeedata.getBoxFare().getFareprice());
		}
	}

	/**
	 * Runs when the pay-method dialog is closed without a choice. A flow order is reported through
	 * Http_PayError with its order id, and the callbacks ignore the response. A coupon order
	 * reloads the coupon return page with ret=false and its id, and a fee order gets neither. Any
	 * exception is logged.
	 */
	private View.OnClickListener paySelectDialogOnCloseClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                try {
	                                ResponseHttpStatusHandler rhsh = new ResponseHttpStatusHandler() {

	                                        @Override
	                                        public void onCancel_For_Http() {
	                                           
	                                        }
	                                        
	                                        @Override
	                                        public void onFailure_For_Http(String response) {
	                                     
	                                        }

	                                        @Override
	                                        public void onFinish_For_Http() {
	                                           
	                                        }

	                                        @Override
	                                        public void onStart_For_Http() {
	                                         
	                                        }

	                                        @Override
	                                        public void onSuccess_For_Http(String response) {
	                                    
	                                        }
	                                    };
	                                    Http_PayError payError = new Http_PayError(getActivity(), rhsh);
		                                if (mPaydata != null) {
		                                	payError.payError(mPaydata.getOrderId());
		                                }
						 if (mPayCoupondata != null) {
							 loadHtmlFile("http://www.shop.example/baotong/goodsflow/coupon_buy/return?ret=false&orderId=" + mPayCoupondata.getId(), "");
						 }
	                    } catch (Exception e) {
	                            e.printStackTrace();
	                    }
	               
	        }
	};
	/**
	 * Receives the outcome of a PayDialog payment and updates the page and the stored order
	 * records to match.
	 */
	private class MePayMoneyResultReceiver extends PayMoneyResultReceiver {
		public void onReceive(Context context, boolean isSuccess) {
			try {
				// Stops before doing anything once the fragment has left its activity, since every
				// later step needs getActivity().
				if (isDetached() || isRemoving() || (getActivity() == null)) {
					return;
				}
				if (mPayDialog != null) {
					mPayDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// On success, the coupon branch excludes the flow and fee branches, but flow and
				// fee are then checked independently of each other.
				if (isSuccess) {
					long lPayDate = Preferences.getPayDate(getActivity());
					if (lPayDate == 0) {
						Date date = new Date();
						Preferences.setPayDate(getActivity(),date.getTime());
						long lSetupDate = Preferences.getSetupDate(getActivity());
						if (lSetupDate != 0L) {
							boxSetupAndPayEvent("setup_pay_event_",lSetupDate,date.getTime());
						}
					}
					Preferences.setShowOrderRedCircle(getActivity(),true);
					TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
					theApp.getmPaySuccessObservable().dataChange();
					if (mPayCoupondata != null) {
						loadHtmlFile("http://www.shop.example/baotong/goodsflow/coupon_buy/return?ret=true&orderId=" + mPayCoupondata.getId(), "");
						getActivity().sendBroadcast(new Intent(MainActivity.ACTION_USER_BUYSUCCESS));
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
						if (mPaydata != null) {
							// userorders() later appends the saved order id to the consumption
							// page URL. boxbean is a double, so a value of 5 prints as
							// boxbean=5.0.
							Preferences.setOrderId(getActivity(),mPaydata.getOrderId());
							double boxbean = mPaydata.getGood().getBoxbean();
							String _pay_success = "http://www.shop.example/baotong/box/paysuccess2?buyorderid=" 
									+ mPaydata.getOrderId() + "&boxbean=" + boxbean;
							loadHtmlFile(_pay_success, "");
							// ALIPAY orders join the record list only after success. WXPAY orders
							// were already added before payment in LocalPaySelectResultReceiver.
							if (mPaySelectResult == PaySelectEnum.ALIPAY) {
								String recordJson = Preferences.getRecordDataJsonOrderIds(getActivity());
								List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
								// A missing or unparseable stored list starts a new empty one.
								if (listData == null) {
									listData = new ArrayList<String>();
								}
								listData.add(mPaydata.getOrderId());
								String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
								Preferences.setRecordDataJsonOrderIds(getActivity(),json);
							}
							boxpay("pay_flow_",mPaydata.getGood().getFlowprice());
						}
						if (mPayFeedata != null) {
							loadHtmlFile("http://www.shop.example/baotong/box/success", "");
							if (mPaySelectResult == PaySelectEnum.ALIPAY) {
								String recordJson = Preferences.getRecordDataJsonOrderIdsForFee(getActivity());
								List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
								if (listData == null) {
									listData = new ArrayList<String>();
								}
								listData.add(mPayFeedata.getOrderId());
								String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
								Preferences.setRecordDataJsonOrderIdsForFee(getActivity(),json);
							}
							boxpay("pay_fee_",mPayFeedata.getBoxFare().getFareprice());
						}
					}
				} else {
					// On failure, loads the coupon return page with ret=false, or the flow error
					// page with the order id, or the error page with an empty id when neither is
					// set.
					if (mPayCoupondata != null) {
						loadHtmlFile("http://www.shop.example/baotong/goodsflow/coupon_buy/return?ret=false&orderId=" + mPayCoupondata.getId(), "");
					} else if (mPaydata != null) {
						loadHtmlFile("http://www.shop.example/baotong/box/error?buyorderid=" + mPaydata.getOrderId(), "");
					} else {
						loadHtmlFile("http://www.shop.example/baotong/box/error?buyorderid=", "");
					}
					// Only WXPAY failures undo records, since only WXPAY added them before paying.
					// The saved current order id is cleared as well.
					if (mPaySelectResult == PaySelectEnum.WXPAY) {
						if (mPaydata != null) {
							Preferences.setOrderId(getActivity(),"");
							String recordJson = Preferences.getRecordDataJsonOrderIds(getActivity());
							List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
							if (listData == null) {
								listData = new ArrayList<String>();
							}
							// The loop keeps the last matching position. When the id is absent,
							// index stays -1 and remove throws IndexOutOfBoundsException; the
							// catch logs it and the list is saved back unchanged.
							int index = -1;
							for (int i = 0; i < listData.size(); i++) {
								if (listData.get(i).equals(mPaydata.getOrderId())) {
									index = i;
								}
							}
							try {
								listData.remove(index);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
							Preferences.setRecordDataJsonOrderIds(getActivity(),json);
						}
						if (mPayFeedata != null) {
							String recordJson = Preferences.getRecordDataJsonOrderIdsForFee(getActivity());
							List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
							if (listData == null) {
								listData = new ArrayList<String>();
							}
							// Same removal for the fee list; an id that is not present leaves the
							// list as it was.
							int index = -1;
							for (int i = 0; i < listData.size(); i++) {
								if (listData.get(i).equals(mPayFeedata.getOrderId())) {
									index = i;
								}
							}
							try {
								listData.remove(index);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
							Preferences.setRecordDataJsonOrderIdsForFee(getActivity(),json);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Logs a paid-amount event named tag plus channel to both analytics services, with the amount
	 * prefixed by ￥. For example, pay_flow_ with 10.5 sends the text ￥10.5.
	 */
	private void boxpay(String tag, double money) {
		Properties prop = new Properties();
		prop.setProperty("name", "￥" + money);
		String channel = CommonUtils.getChannel(getActivity());
		String event = tag + channel;
		StatService.trackCustomKVEvent(getActivity(), event, prop);
		MobclickAgent.onEvent(getActivity(), event, "￥" + money);
	}
	/**
	 * Logs how long the user took from setup to first payment. The value is the setup day as
	 * yyyy-MM-dd, then a #, then whole minutes between the two millisecond times. Times 5,400,000
	 * ms apart give #90, and integer division drops any remainder, so 119,999 ms gives #1.
	 */
	private void boxSetupAndPayEvent(String tag,long lSetupDate,long lPayDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strSetupDate = sdf.format(new Date(lSetupDate));
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(strSetupDate);
			strBuffer.append("#");
			strBuffer.append((lPayDate-lSetupDate)/(60*1000));
			Properties prop = new Properties();
			prop.setProperty("setupdate", strBuffer.toString());
			String channel = CommonUtils.getChannel(getActivity());
			String event = tag + channel;
			StatService.trackCustomKVEvent(getActivity(), event, prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs after a pay method is chosen and stores it in mPaySelectResult. For each non-null order
	 * field it opens a PayDialog with the FeeType, amount, id, the order serialised by Gson and a
	 * new MePayMoneyResultReceiver.
	 */
	private class LocalPaySelectResultReceiver extends PaySelectResultReceiver {
		public void onReceive(Context context, PaySelectEnum paySelectResult) {
			Activity activity = getActivity();
			mPaySelectResult = paySelectResult;
			if (mPayCoupondata != null) {
				double money = mPayCoupondata.getFee();
				mPayDialog = PayDialog.showDialog(activity, paySelectResult,FeeType.coupon, money, mPayCoupondata.getId(),new Gson().toJson(mPayCoupondata), new MePayMoneyResultReceiver());
			}
			if (mPaydata != null) {
				// For WXPAY the order is recorded before paying, both as the current order id and
				// in the record list. A failed payment removes it again.
				if (paySelectResult == PaySelectEnum.WXPAY) {
					Preferences.setOrderId(getActivity(),mPaydata.getOrderId());
					String recordJson = Preferences.getRecordDataJsonOrderIds(getActivity());
					List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
					if (listData == null) {
						listData = new ArrayList<String>();
					}
					listData.add(mPaydata.getOrderId());
					String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
					Preferences.setRecordDataJsonOrderIds(getActivity(),json);
				}
				double money = mPaydata.getGood().getFlowprice();
				mPayDialog = PayDialog.showDialog(activity, paySelectResult,FeeType.Flow, money, mPaydata.getOrderId(),new Gson().toJson(mPaydata), new MePayMoneyResultReceiver());
			}
			if (mPayFeedata != null) {
				if (paySelectResult == PaySelectEnum.WXPAY) {
					String recordJson = Preferences.getRecordDataJsonOrderIdsForFee(getActivity());
					List<String> listData = ParseJson.ParseRecordDataOrderIds(recordJson);
					if (listData == null) {
						listData = new ArrayList<String>();
					}
					listData.add(mPayFeedata.getOrderId());
					String json = ParseJson.toJsonFromRecordDataOrderIds(listData);
					Preferences.setRecordDataJsonOrderIdsForFee(getActivity(),json);
				}
				double money = mPayFeedata.getBoxFare().getFareprice();
				mPayDialog = PayDialog.showDialog(activity, paySelectResult,FeeType.Fee, money, mPayFeedata.getOrderId(),new Gson().toJson(mPayFeedata), new MePayMoneyResultReceiver());
			}
		}
	}
	
	/**
	 * Runs the chosen method for a unified payment and turns the reply into a 1/0 flag for
	 * unifiedPayResultHandler. Replies whose what is not 1 are ignored.
	 */
	class UnifiedPaySelectResultReceiver extends PaySelectResultReceiver {
		private UnifiedPay unifiedPay;
		public UnifiedPaySelectResultReceiver(UnifiedPay unifiedPay) {
			this.unifiedPay = unifiedPay;
		}
		
		public void onReceive(Context context, final PaySelectEnum paySelect) {
			UnifiedPayUtils.unifiedPay(getActivity(), paySelect, this.unifiedPay, new Handler() {
	        	@Override
	            public void handleMessage(Message msg) {
	                if (msg.what == 1) {
	        			boolean isSuccess = false;
	                	// For ALIPAY, msg.obj is a result string whose status must parse to
	                	// exactly 9000; a non-numeric status throws NumberFormatException here.
	                	// For WXPAY, msg.obj is an Integer and 0 means success. Any other method
	                	// stays false.
	                	if (paySelect == PaySelectEnum.ALIPAY) {
	                		Result resultObj = new Result((String) msg.obj); 
	                        String resultStatus = resultObj.getResultStatus();
	                        isSuccess = (Integer.parseInt(resultStatus) == 9000);
	                	} else if (paySelect == PaySelectEnum.WXPAY) {
	                		Integer nRetCode = (Integer) msg.obj;
	                		isSuccess = (nRetCode.intValue() == 0);
	                	}
                		Message msg1 = new Message();
                		msg1.obj = UnifiedPaySelectResultReceiver.this.unifiedPay; 
                		msg1.arg1 = (isSuccess?1:0);
	                	unifiedPayResultHandler.sendMessage(msg1);
	                }
				}
	        }); 
		}
	}

	/**
	 * Closing the dialog counts as a failed payment: it sends arg1 0, so the return page loads
	 * with ret=false.
	 */
	class UnifiedPayClose implements View.OnClickListener {
		private UnifiedPay unifiedPay;
		public UnifiedPayClose(UnifiedPay unifiedPay) {
			this.unifiedPay = unifiedPay;
		}
		
		@Override
		public void onClick(View v) {
    		Message msg1 = new Message();
    		msg1.obj = unifiedPay; 
    		msg1.arg1 = 0;
    		unifiedPayResultHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Shows the pay-method dialog for the UnifiedPay in msg.obj and wires selection and close to
	 * the two classes above.
	 */
	class UnifiedPayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			UnifiedPay unifiedPay = (UnifiedPay)msg.obj;
			mPaySelectDialog = PaySelectDialog.showDialog(getActivity(), new UnifiedPaySelectResultReceiver(unifiedPay), new UnifiedPayClose(unifiedPay));
		}
	}
	
	/**
	 * Methods exposed to page scripts as ZYCBOX. The WebView calls them on its own background
	 * thread, so UI work is sent to handlers instead of being done inline.
	 */
	public class JsToAndroidMain extends JsToAndroid {
		/**
		 * Holds the last parameter passed to TuneUpFlowCoupon.
		 */
		private String mTufcParam;
		
		public String getmTufcParam() {
			return mTufcParam;
		}

		public void setmTufcParam(String mTufcParam) {
			this.mTufcParam = mTufcParam;
		}

		public JsToAndroidMain(Fragment context,WebView webView,Integer shareCode) {
			super(context,webView, shareCode);
		}

		/**
		 * Called by the page after a flow purchase. Empty data shows a network toast and stops.
		 */
		@JavascriptInterface
		public void payflowSuccess(String data) {
			if (data.equals("")) {
				Toast.makeText(getActivity(),"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
				return;
			}
			// When offline, parsing is skipped, yet handlePayFlowSuccess below still runs with
			// whatever order fields are already set. mPayCoupondata is not cleared here.
			boolean bConn = ConnectionDetector.CheckNetworkConn(getActivity());
			if (bConn == true) {
				mPayFeedata = null;
				mPaydata = ParseJson.ParsePayData(data);
				if (mPaydata == null) {
					loadHtmlFile("http://www.shop.example/baotong/box/error?buyorderid=","");
					return;
				}
				String channel = CommonUtils.getChannel(getActivity());
				mPaydata.getGood().setPicname(channel);
				String eventchannel = "btn_flow_click_"+channel;
				StatService.trackCustomEvent(getActivity(), eventchannel, "payflow");
				MobclickAgent.onEvent(getActivity(), eventchannel, "payflow");
				getActivity().sendBroadcast(new Intent(MainActivity.ACTION_USER_BUYSUCCESS));
			}
			// Posted so that preference writes and analytics run on the handler's thread;
			// exceptions are only logged.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						handlePayFlowSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * Forwards a page analytics event. The JSON is read as WebviewStatistics, and a haschannel
		 * of "true" appends the channel to the event name. Without prop, the event goes through
		 * CommonUtils.flowQueryStatistics with the label. With prop, each map entry is copied into
		 * Properties for StatService and the map itself goes to MobclickAgent. Null fields or bad
		 * JSON end in the catch.
		 */
		@JavascriptInterface
		public void statistics(String json) {
			try {
				Gson gson = new Gson();
				WebviewStatistics result = gson.fromJson(json,
						new TypeToken<WebviewStatistics>() {
						}.getType());
				if (result != null) {
					String log_event = result.getEventName();
					if (result.getHaschannel().equals("true")) {
						String channel = CommonUtils.getChannel(getActivity());
						log_event = log_event + channel;
					}
					if (result.getProp() == null) {
						CommonUtils.flowQueryStatistics(getActivity(),
								log_event, result.getLabel());
					} else {
						Properties prop = new Properties();
						Set<String> keys = result.getProp().keySet();
						for (String key : keys) {
							String value = result.getProp().get(key);
							prop.setProperty(key, value);
						}
						StatService.trackCustomKVEvent(getActivity(),
								log_event, prop);
						MobclickAgent.onEvent(getActivity(), log_event,
								result.getProp());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Saves param and opens the coupon picker with param as the selected query value. The
		 * picked coupon comes back through request 201 in onActivityResult.
		 */
		@JavascriptInterface
		public void TuneUpFlowCoupon(String param) {
			setmTufcParam(param);
			mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								startFlowCouponWebViewActivity("http://www.shop.example/baotong/box/couponmine?coupon_type=select_valid_coupon&selected="+ param);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

		/**
		 * Starts a coupon purchase. Empty data or no network shows a toast and stops. Otherwise
		 * HandlerForPayCoupon parses the data on its thread, and the buy-success broadcast is sent
		 * at once, before any payment.
		 */
		@JavascriptInterface
		public void buycoupon(String data) {
			if (data.equals("")) {
				Toast.makeText(getActivity(),"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
				return;
			}
			boolean bConn = ConnectionDetector.CheckNetworkConn(getActivity());
			if (bConn == false) {
				Toast.makeText(getActivity(),"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
				return;
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;
			HandlerForPayCoupon.sendMessage(msg);
			getActivity().sendBroadcast(new Intent(MainActivity.ACTION_USER_BUYSUCCESS));
		}

		/**
		 * Flow purchase entry. Unlike buycoupon, a lost connection returns without a toast. The
		 * click event and buy-success broadcast go out right after the data is handed to
		 * HandlerForPay.
		 */
		@JavascriptInterface
		public void alipay(String data) {
			if (data.equals("")) {
				Toast.makeText(getActivity(),"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
				return;
			}
			boolean bConn = ConnectionDetector.CheckNetworkConn(getActivity());
			if (bConn == false) {
				return;
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;
			HandlerForPay.sendMessage(msg);
			
			String channel = CommonUtils.getChannel(getActivity());
			String eventchannel = "btn_flow_click_"+channel;
			StatService.trackCustomEvent(getActivity(), eventchannel, "payflow");
			MobclickAgent.onEvent(getActivity(), eventchannel, "payflow");
			getActivity().sendBroadcast(new Intent(MainActivity.ACTION_USER_BUYSUCCESS));
		}

		/**
		 * Fee payment entry; it logs a fee click event but sends no buy-success broadcast.
		 */
		@JavascriptInterface
		public void alipayfee(String data) {
			if (data.equals("")) {
				Toast.makeText(getActivity(),"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
				return;
			}
			boolean bConn = ConnectionDetector.CheckNetworkConn(getActivity());
			if (bConn == false) {
				return;
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = data;
			HandlerForPayFee.sendMessage(msg);
			
			
			String channel = CommonUtils.getChannel(getActivity());
			StatService.trackCustomEvent(getActivity(), "btn_fee_click_"+channel, "payfee");
			MobclickAgent.onEvent(getActivity(), "btn_fee_click_"+channel, "payfee");
		}
		
		@JavascriptInterface
		public void back() {
			HandlerForBack.sendEmptyMessage(0);
		}

		/**
		 * Clears the order badge and opens the consumption page, adding the saved order id as
		 * buyorderid when one exists. If building the JSON fails, the activity still starts, only
		 * without its parameter extra.
		 */
		@JavascriptInterface
		public void userorders() {
			try {
				mHandler.post(new Runnable() {
					public void run() {
						Preferences.setShowOrderRedCircle(getActivity(),false);
						TheApplication theApp = (TheApplication)getActivity().getApplicationContext();
						theApp.getmPaySuccessObservable().dataChange();
						String orderId = Preferences.getOrderId(getActivity());
						StringBuffer strUrlBuffer = new StringBuffer();
						strUrlBuffer.append("http://www.shop.example/baotong//box/consumption");
						if (!orderId.equals("")) {
							strUrlBuffer.append("?buyorderid=");
							strUrlBuffer.append(orderId);
						}
						Intent intent = new Intent(getActivity(),CommonWebViewActivity.class);
						 try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("title", getResources().getString(R.string.record_title));
							jsonObject.put("url", strUrlBuffer.toString());
							jsonObject.put("contact", 0);
							intent.putExtra("parameter", jsonObject.toString());
						} catch (JSONException e) {
						}
						getActivity().startActivity(intent);
					}
				});
			} catch (Exception e) {
			}
		}
		
		/**
		 * Answers the page by calling its ispSelect function with the stored int as a quoted
		 * string, so 2 becomes ispSelect("2").
		 */
		@JavascriptInterface
		public void ispSelect() {
			mHandler.post(new Runnable() {
				public void run() {
					getJsWebView().loadUrl("javascript:ispSelect(" + "\"" + yShared.getInt("isp_select") + "\"" + ")");
				}
			});
		}
		
		/**
		 * Parses the JSON into a UnifiedPay and passes it to a new UnifiedPayHandler, which shows
		 * the pay-method dialog. The raw JSON is printed to standard output first.
		 */
		@JavascriptInterface
		public void unifiedPay(String unifiedInfo) {
			System.out.println(unifiedInfo);
			UnifiedPay unifiedPay = new Gson().fromJson(unifiedInfo, UnifiedPay.class);
			UnifiedPayHandler unifiedPayHandler = new UnifiedPayHandler();
			Message msg = new Message();
			msg.obj = unifiedPay; 
			unifiedPayHandler.sendMessage(msg);
		}
		
		/**
		 * Sends a broadcast with the action the page supplies, limited by setPackage to receivers
		 * in this app, from the handler's thread.
		 */
		@JavascriptInterface
		public void  broadcast(String action){
			try {
				mHandler.post(new Runnable() {
					public void run() {
						getActivity().sendBroadcast(new Intent(action).setPackage(getActivity().getPackageName()));
					}
				});
			} catch (Exception e) {
				Log.e(LOG_TAG, "broadcast "+e.getMessage());
			}
		}
	}

	/**
	 * Steps back in web history only when there is history; otherwise nothing happens.
	 */
	public void goBack() {
		if (getJsWebView().canGoBack()) {
			getJsWebView().goBack();
		} 
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Passes a phone number to the page's contact function. A number that starts with + and is
	 * longer than 11 characters keeps only its last 11, so a + followed by 13 digits loses the +
	 * and the first two digits. Other numbers pass unchanged.
	 */
	private class CallbackCantactRunnable implements Runnable {
		public String phoneNumber;
		public void run() {
			if (phoneNumber.startsWith("+")) {
				if (phoneNumber.length() > 11) {
					phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
				}
			}
			getJsWebView().loadUrl("javascript:contact(\"" + phoneNumber + "\")");
		}
	}
	
	/**
	 * Tapping an item sends that number at once and closes the dialog. The index is also kept for
	 * the positive button.
	 */
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener{
		private int which = 0;
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
			String phoneNumber = mPhonesNumber.get(which);
			CallbackCantactRunnable runnable = new CallbackCantactRunnable();
			runnable.phoneNumber = phoneNumber;
			mHandler.post(runnable);
			dialogInterface.dismiss();
		}
		public int getWhich(){
			return which;
		}
	}
	
	
	/**
	 * Lets the user pick one of several numbers. Item 0 is pre-checked, matching the listener's
	 * default which of 0, so pressing the button without tapping sends the first number.
	 */
	private void CreateSingleChoiseDialog(List<String> phones) {
		mPhonesNumber = phones;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择充值的电话号码：");

		final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();

		CharSequence[] mItem = new CharSequence[mPhonesNumber.size()];
		for (int i = 0; i < mPhonesNumber.size(); i++) {
			mItem[i] = mPhonesNumber.get(i);
		}
		builder.setSingleChoiceItems(mItem, 0, choiceListener); 

		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				int choiceWhich = choiceListener.getWhich();
				String phoneNumber = mPhonesNumber.get(choiceWhich);
				CallbackCantactRunnable runnable = new CallbackCantactRunnable();
				runnable.phoneNumber = phoneNumber;
				mHandler.post(runnable);
			}
		};
		builder.setPositiveButton("确定", btnListener);   
		mSinglePhoneChoise = builder.create();
		mSinglePhoneChoise.show();
	}

	/**
	 * Request 201 is the coupon picker. On result code 200, a non-empty json extra is passed to
	 * the page's selectedFlowCoupon, with JSONObject.quote turning it into an escaped JavaScript
	 * string literal.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 201: {// 流量券
			if (resultCode == 200) {
				String json = data.getExtras().getString("json");
				if (json != null && !json.equals("")) {
					getJsWebView().loadUrl("javascript:selectedFlowCoupon(" + JSONObject.quote(json) + ")");
				} 
			}
		}
			break;
		default: {
			// Any other request is treated as a contact pick. One number goes straight to the
			// page, several open the choice dialog, and a null or empty list does nothing.
			List<String> phoneNumber = PickContact.onActivityResult(getActivity(), requestCode, resultCode, data);
			if (phoneNumber != null && phoneNumber.size() == 1) {
				CallbackCantactRunnable runnable = new CallbackCantactRunnable();
				runnable.phoneNumber = phoneNumber.get(0);
				mHandler.post(runnable);
			}
			if (phoneNumber != null && phoneNumber.size() > 1) {
				CreateSingleChoiseDialog(phoneNumber);
			}
		}
			break;
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
