/*
 * A bridge object exposed to a WebView's JavaScript and tied to the Fragment that hosts the page.
 * Its @JavascriptInterface methods are called on a WebView background thread. Most of them post
 * their work to mHandler before starting activities or touching the WebView, but login and logout
 * act directly on the calling thread. Results go back to the page through
 * loadUrl("javascript:name(...)") on the same WebView, calling functions the page must define:
 * setuptime, channelwithversion and myorders. Exceptions are caught and printed, so a failing call
 * returns quietly to the page.
 */
package com.ralvavo.jstoandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralvavo.datacenter.ParseJson;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.datacenter.bean.ShareData;
import com.ralvavo.flowbox.LoginFragmentActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.T3rdWebViewActivity;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.PickContact;
import com.ralvavo.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class JsToAndroid {
	private Fragment mContext;
	private WebView mWebView;
	private String mExtendUrl;
	private String m3rdPackageName;
	private String mPhoneNumber;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so posted runnables
	 * run there rather than on the JavaScript thread.
	 */
	private    Handler mHandler = new Handler();
	
	
	/**
	 * Passed unchanged to ShareUtils.share for every share request.
	 */
	private Integer mShareCode;
	
	public String getmExtendUrl() {
		return mExtendUrl;
	}
	public void setmExtendUrl(String mExtendUrl) {
		this.mExtendUrl = mExtendUrl;
	}
	public String getM3rdPackageName() {
		return m3rdPackageName;
	}
	public void setM3rdPackageName(String m3rdPackageName) {
		this.m3rdPackageName = m3rdPackageName;
	}
	public String getmPhoneNumber() {
		return mPhoneNumber;
	}
	public void setmPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}
	public Activity getmContext() {
		// Fragment.getActivity returns null once the fragment is detached, and callers depend on
		// their try blocks in that case.
		return mContext.getActivity();
	}

	public JsToAndroid(Fragment context, WebView webView, Integer shareCode) {
		super();
		this.mContext = context;
		this.mWebView = webView;
		this.mShareCode = shareCode;
	}

	/**
	 * Opens T3rdWebViewActivity with a JSON "parameter" extra. For example, url "u" with the
	 * app_name title gives {"title":"<app name>","url":"u","contact":0}. REORDER_TO_FRONT brings
	 * an existing instance of that activity forward instead of stacking a new one.
	 */
	public void startWebViewActivityContact(String url, int title) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", mContext.getString(title));
			jsonObject.put("url", url);
			jsonObject.put("contact", 0);
			Intent intent = new Intent(mContext.getActivity(),
					T3rdWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("parameter",
					jsonObject.toString());
			mContext.getActivity().startActivity(intent);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}

	// the app's screens a page may open by name: those that open with nothing passed to them
	private static final List<String> LOCAL_ACTIVITIES = Arrays.asList("com.ralvavo.flowbox.RecordActivity",
			"com.ralvavo.flowbox.PushRecordActivity", "com.ralvavo.flowbox.FeedbackFragmentActivity",
			"com.ralvavo.flowbox.LoginFragmentActivity", "com.ralvavo.common.flowquery.FlowQueryActivity");

	@JavascriptInterface
	public void startupLocalActivity(String className) {
		// Names outside the list are dropped silently, before anything is posted.
		if (!LOCAL_ACTIVITIES.contains(className)) {
			return;
		}
		JsToAndroid.StartupLocalActivityRunnable slar = new JsToAndroid.StartupLocalActivityRunnable();
		slar.setData(mContext,  className);
		mHandler.post(slar);
	}
	
	@JavascriptInterface
	public void startCommonWebView(String json) {		
		try {
			JsToAndroid.StartupLocalActivityRunnable slar = new JsToAndroid.StartupLocalActivityRunnable();
			// The page picks only the JSON passed as "parameter"; the target class is always
			// CommonWebViewActivity.
			slar.setData(mContext, "com.ralvavo.flowbox.CommonWebViewActivity", json);
			mHandler.post(slar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
    /**
     * Resolves the activity class by name with Class.forName when run. The two-argument setData
     * leaves json null, so no "parameter" extra is added. An unknown class name or a detached
     * fragment ends in the catch block.
     */
    private class StartupLocalActivityRunnable implements Runnable {
    	private String data;
    	private String json;
    	private Fragment mContext;
    	
		public void setData(Fragment context, String data) {
			this.mContext = context;
			this.data = data;
		}
		
		public void setData(Fragment context, String data, String json) {
			this.setData(context, data);
			this.json = json;
		}

		@Override
		public void run (){
			try {					
				Intent intent = new Intent(mContext.getActivity(), Class.forName(data));
				if(json != null){
					intent.putExtra("parameter", json);
				}									
				mContext.getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    }
   
	@JavascriptInterface
	public void exchangeSuccess() {
		this.mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					// A global broadcast, so any receiver registered for this action in the app
					// gets it, not just this page's activity.
					getmContext().sendBroadcast(new Intent(MainActivity.ACTION_EXCHANGE_SUCCESS));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@JavascriptInterface
	public void startAppWithName(String pkname) {
		
		// The package name is also kept in the field, but the posted runnable uses the captured
		// parameter.
		setM3rdPackageName(pkname);
		JsToAndroid.this.mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					CommonUtils.startTrdApp(getmContext(), pkname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
	}
	
	@JavascriptInterface
	public void callup(String phoneNumber) {
		
		setmPhoneNumber(phoneNumber);
		JsToAndroid.this.mHandler.post(new Runnable(){
			@Override
			public void run() {
				try {
					CommonUtils.callPhone(getmContext(), phoneNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		
	}
	
	@JavascriptInterface
	public void contact() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// Started from the Fragment, so the picked contact arrives in that fragment's
					// onActivityResult with request code PickContact.PICK_CONTACT.
					mContext.startActivityForResult(intent,
							PickContact.PICK_CONTACT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@JavascriptInterface
	public void setuptime() {
		try {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						long lSetupDate = Preferences.getSetupDate(getmContext());
						// Zero means no setup time was stored; in that case the page gets no
						// callback at all.
						if(0 != lSetupDate  ) {
							Date date = new Date(lSetupDate);
							// The time is formatted as year-month-day hour:minute:second in the
							// device's default time zone.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
							String paramter = "javascript:setuptime(\""+sdf.format(date)+"\")";
							mWebView.loadUrl(paramter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@JavascriptInterface
	public void login() {
		// Runs on the JavaScript thread, not through mHandler, and starts the login screen from
		// the Fragment.
		mContext.startActivity(new Intent(getmContext(),LoginFragmentActivity.class));
		
	}
	
	@JavascriptInterface
	public void logout() {
		// Only broadcasts the forced-logout action; any other logout steps happen in that action's
		// receivers.
		getmContext().sendBroadcast(new Intent(MainActivity.ACTION_USER_FORCE_LOGOUT));
		
	}
	
	@JavascriptInterface
	public void startInbrower(String url) {
		setmExtendUrl(url);
		try {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// The page's URL opens in the app's own web view activity under the
						// app-name title, not in an outside browser.
						startWebViewActivityContact(url, R.string.app_name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@JavascriptInterface
	public void channelwithversion() {
		try {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						String channel = CommonUtils.getChannel(getmContext());
						String version = CommonUtils.getVersionName(getmContext());
						// The page receives channelwithversion("<channel>","<version name>").
						String paramter = "javascript:channelwithversion(\""+channel+"\",\""+version+"\")";
						mWebView.loadUrl(paramter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@JavascriptInterface
	public void share(String data) {
		try {
			ShareRunnable shareRunnable = new ShareRunnable();
			// The Activity is read on the JavaScript thread at call time and stored in the
			// runnable, which later uses it to build ShareUtils.
			shareRunnable.setData(getmContext(), data);
			mHandler.post(shareRunnable);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ShareRunnable implements Runnable {
		String data;
		private Activity mContext;
		
		public String getData() {
			return data;
		}

		public void setData(Activity context, String data) {
			this.mContext = context;
			this.data = data;
		}

		@Override
		public void run() {
			try {
				ShareData shareData = ParseJson.ParseShareData(data);
				ShareUtils mShareUtils = new ShareUtils(mContext);
				mShareUtils.share(shareData.getMessage(), mShareCode, shareData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public void myorders() {
		try {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// mContext here is the outer fragment field, which is set only in the
						// constructor.
						if(mContext == null) {
							return;
						}					
						String recordJson = Preferences.getRecordDataJsonOrderIds(getmContext());
						String recordJsonFee = Preferences.getRecordDataJsonOrderIdsForFee(getmContext());
						List<String> listDataForOrderIds = ParseJson.ParseRecordDataOrderIds(recordJson);
						
						List<String> listDataForOrderIdsFee = ParseJson.ParseRecordDataOrderIds(recordJsonFee);
						String paramOrderIds = "";
						if(listDataForOrderIds != null) {
							// Joins the ids with commas and no spaces, so ["a","b","c"] gives
							// "a,b,c"; a null or empty list gives "".
							for(int i = 0; i < listDataForOrderIds.size(); i ++) {
								if(i != 0) {
									paramOrderIds += ",";
								}
								paramOrderIds += listDataForOrderIds.get(i);
							}
						}
						
						String paramOrderIdsFee = "";
						if(listDataForOrderIdsFee != null) {
							for(int i = 0; i < listDataForOrderIdsFee.size(); i ++) {
								if(i != 0) {
									paramOrderIdsFee += ",";
								}
								paramOrderIdsFee += listDataForOrderIdsFee.get(i);
							}
						}
						// The page receives both lists as strings, e.g. myorders("a,b","c"), and
						// receives "" for a list that is null or empty.
						String paramter = "javascript:myorders(\""+paramOrderIds+"\",\""+paramOrderIdsFee+"\")";
						mWebView.loadUrl(paramter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
}
