/*
 * Main screen that, on creation, turns on push messaging, feedback push and usage statistics, runs
 * an update check on one channel, and registers a login-success receiver that onDestroy
 * unregisters. On the first resume while the introduction flag is set, it requests launcher info.
 * A successful reply builds a dialog with a pager and an action button, while a worker thread
 * downloads one image per item and posts them to a main-thread handler, which shows the dialog and
 * fills the pager. The handler, the pager adapter and the dialog builder all share imageViewsList
 * and the dialog field.
 */
package com.ralvavo.flowbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;
import com.ralvavo.common.mainui.MainUiFragment;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.datacenter.bean.ShareData;
import com.ralvavo.flowbox.service.MyPushIntentService;
import com.ralvavo.network.BaseNetwork;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.network.ResponseHttpStatusInterface;
import com.ralvavo.network.SimpleAsyncHttpResponseHandler2;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSlidingMenuActivity {
	private MainUiFragment mMainUiFragment;
	private ShareUtils mShareUtils;

	/**
	 * These action strings are broadcast names; of them, only ACTION_USER_LOGIN_SUCCESS is
	 * registered in this class.
	 */
	public final static String ACTION_USER_LOGIN_SUCCESS = "_box_user_login_success";
	public final static String ACTION_USER_LOGIN_SUCCESS2 = "_box_user_login_success2";
	public final static String ACTION_USER_BUYSUCCESS = "_box_user_buy_success";
	public final static String ACTION_USER_LOGOUT = "_box_user_logout_success";
	public final static String ACTION_YUE_CHANGE = "flowbox_yue_change";
	public final static String ACTION_USER_FORCE_LOGOUT = "_box_user_logout_force";
	public final static String ACTION_USER_LOGIN_FAIL = "_box_user_logout_fail";
	public final static String ACTION_USER_LOGIN_FAIL2 = "_box_user_logout_fail2";
	public final static String ACTION_EXCHANGE_SUCCESS = "_ACTION_EXCHANGE_SUCCESS";

	private UMSocialService mController;

	private BroadcastReceiver logonShowReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_USER_LOGIN_SUCCESS.equals(intent.getAction())) {
				try {
					// Expects an "alert" extra whose string form is JSON with a "button" object
					// and an "item" array; a missing extra or a malformed value throws and is only
					// printed.
					JSONObject data = new JSONObject(intent.getSerializableExtra("alert").toString());
					data.getJSONObject("button");
					data.getJSONArray("item");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((TheApplication) getApplication()).set_jsessionid("");
		// Cancels the share-success request made with this activity as its context.
		mShareUtils.getmHttp_ShareSuccess().cancelRequest(this);

		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(logonShowReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Window window = getWindow();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();
		// Display width and height in pixels; laucherHandler sizes the launcher dialog and each of
		// its images from them.
		w = d.getWidth();
		h = d.getHeight();

		// 获取消息推送代理示例
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// 开启推送
		mPushAgent.enable();

		// Hands incoming push messages to MyPushIntentService.
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

		UmengRegistrar.getRegistrationId(this);

		FeedbackAgent fb = new FeedbackAgent(this);
		fb.openFeedbackPush();

		// The filter holds only the login-success action, so this registration delivers no other
		// broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USER_LOGIN_SUCCESS);
		registerReceiver(logonShowReceiver, filter);

		mShareUtils = new ShareUtils(this);

		// Tags this device with the push alias "flowbox"; no callback is passed, so the outcome is
		// not observed.
		JPushInterface.setAlias(MainActivity.this, "flowbox", null);

		startMTA();

		// The fragment comes from the layout set above, so setContentView has to run first.
		mMainUiFragment = (MainUiFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);

		// The update check runs only for the "baidu" channel, and its completion callback does
		// nothing.
		if (CommonUtils.getChannel(MainActivity.this).equals("baidu")) {
			BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
				@Override
				public void onCheckComplete() {
				}
			});
		}
	}

	/**
	 * MTA Start
	 */
	protected void startMTA() {
		try {
			// Starts the statistics service with the app key from resources; if it fails to start,
			// the error is printed and the screen carries on.
			StatService.startStatService(this, getResources().getString(R.string.TA_APPKEY), "2.0.2");
		} catch (MtaSDkException e) {
			e.printStackTrace();
		}
	}

	public void Share(ShareData shareData, int platform) {
		// Keeps the controller returned by the share call; the message text is taken from
		// shareData itself.
		mController = mShareUtils.share(shareData.getMessage(), platform, shareData);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the default handling
		// below.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下BACK
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// These calls pair with the page-end and pause calls in onPause, so each visit to this
		// page is measured.
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);

		// A true flag means the launcher info has not been shown yet; it is cleared before the
		// request, so a failed request is not retried on later resumes.
		boolean isFirst = Preferences.getIntroductionShowFlag(MainActivity.this);

		if (isFirst) {
			Preferences.setIntroductionShowFlag(MainActivity.this, false);
			laucherInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	// 启动窗
	AlertDialog dialog;
	int w;
	int h;

	/**
	 * Created empty in buildLauncherWindow, handed to the adapter and filled by laucherHandler;
	 * the pager sees new images only after notifyDataSetChanged.
	 */
	List<ImageView> imageViewsList;
	AlertPagerAdapter alertPagerAdapter;

	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage runs there,
	 * where views may be touched.
	 */
	private Handler laucherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dropped once the screen was left meanwhile: a destroyed screen's window can't show the dialog.
			if (msg.what == 1 && !isFinishing()) {
				dialog.show();
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

				// Worked example: on a 1080 by 1920 display the dialog is 1030 wide and 1260 tall,
				// and each page image below gets the same size.
				p.width = w - 50;
				p.height = h / 2 + 300;
				dialog.getWindow().setAttributes(p);

				Bundle data = msg.getData();
				// The keys "bitmps" and "links" must match the ones the worker thread writes, or
				// these reads return null.
				final Bitmap bitmaps[] = (Bitmap[]) data.getParcelableArray("bitmps");
				String[] links = (String[]) data.getSerializable("links");

				LinearLayout dotLayout = (LinearLayout) dialog.getWindow().findViewById(R.id.dotLayout);

				// Dots appear only with more than one page; the first dot starts light grey to
				// mark the current page, and the rest are red.
				if (links.length > 1) {
					dotLayout.setVisibility(View.VISIBLE);

					// 添加点点点
					for (int i = 0; i < links.length; i++) {
						View view = new View(MainActivity.this);

						// Each dot is a 20 by 20 view with a margin of 2 on the left and the
						// right.
						android.widget.LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(20, 20);

						layout.setMargins(2, 0, 2, 0);

						view.setLayoutParams(layout);
						view.setBackgroundDrawable(getResources().getDrawable(
								i == 0 ? R.anim.shape_circle_filled_lgrey : R.anim.shape_circle_filled_red));

						dotLayout.addView(view);
					}
				} else {
					dotLayout.setVisibility(View.GONE);
				}

				// links and bitmaps have the same length because the worker fills both from the same
				// items array.
				for (int i = 0; i < bitmaps.length; i++) {
					ImageView imageView = new ImageView(MainActivity.this);
					ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(w - 50, h / 2 + 300);

					imageView.setLayoutParams(layout);
					imageView.setImageBitmap(bitmaps[i]);

					final String link = links[i];

					// Images with an empty link stay unclickable.
					if (!TextUtils.isEmpty(link)) {
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("title", getString(R.string.app_name));
									// The link is appended to the fixed web path and passed, with
									// the app name as title, as a JSON string under "parameter" to
									// CommonWebViewActivity.
									jsonObject.put("url", "http://www.service.example/baotong/" + link);

									Intent intent = new Intent(MainActivity.this, CommonWebViewActivity.class);

									System.out.println(jsonObject);

									intent.putExtra("parameter", jsonObject.toString());

									startActivity(intent);
								} catch (Exception e) {
								}
							}
						});
					}

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					imageViewsList.add(imageView);
				}
				alertPagerAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The button's show flag, text and action are read up front, so a missing key throws before
	 * any thread starts, and the caller's catch logs it.
	 */
	private void prepareLauncherDailog(JSONObject button, final JSONArray items) throws Exception {
		final boolean actShow = button.getBoolean("show");
		final String btnTxt = button.getString("text");
		final String action = button.getString("action");

		new Thread(new Runnable() {
			String host = "http://static.service.example/img/app-images/";

			@Override
			public void run() {
				try {
					Message msg = new Message();
					Bundle data = new Bundle();

					// Both arrays are sized by items.length, so link i and image i come from the
					// same item.
					String links[] = new String[items.length()];
					Bitmap bitmap[] = new Bitmap[items.length()];
					for (int i = 0; i < items.length(); i++) {
						links[i] = items.getJSONObject(i).getString("link");
						// Images are fetched one after another from the fixed host plus each
						// item's "img" path.
						bitmap[i] = CommonUtils.getHttpBitmap(host + items.getJSONObject(i).getString("img"));
					}

					data.putStringArray("links", links);
					data.putParcelableArray("bitmps", bitmap);

					msg.setData(data);
					msg.what = 1;

					laucherHandler.sendMessage(msg);

				} catch (JSONException e) {
					// A malformed item ends the thread here without posting a message, so the
					// dialog is never shown.
					e.printStackTrace();
				}
			}
		}).start();

		// The caller sets the window animation on the dialog right after this returns, so the
		// dialog is built here and not in the thread.
		buildLauncherWindow(actShow, btnTxt, action);
	}

	private void buildLauncherWindow(final boolean actShow, final String btnTxt, final String action) {
		// A fresh list for each dialog; the adapter below keeps this same list, which
		// laucherHandler fills.
		imageViewsList = new ArrayList<ImageView>();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.alert_simple, null);

		ViewPager viewPager = (ViewPager) layout.findViewById(R.id.viewPager);
		Button button = (Button) layout.findViewById(R.id.btnAction);
		final LinearLayout dotLayout = (LinearLayout) layout.findViewById(R.id.dotLayout);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Index of the page whose dot is currently light grey, starting at the first page.
			int indexLast = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Worked example: moving from page 0 to page 2 turns dot 0 red and dot 2 light
				// grey, and indexLast becomes 2.
				View dotLast = dotLayout.getChildAt(indexLast);
				View dotThis = dotLayout.getChildAt(arg0);

				dotLast.setBackgroundDrawable(getResources().getDrawable(R.anim.shape_circle_filled_red));
				dotThis.setBackgroundDrawable(getResources().getDrawable(R.anim.shape_circle_filled_lgrey));

				indexLast = arg0;
			}
		});

		alertPagerAdapter = new AlertPagerAdapter(imageViewsList);
		viewPager.setAdapter(alertPagerAdapter);

		button.setText(btnTxt);

		if (actShow) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the action "login" opens the login screen; any other action just closes
					// the dialog.
					if (!action.startsWith("box") && "login".equals(action)) {
						CommonUtils.startActivity(MainActivity.this, LoginFragmentActivity.class);
					}

					dialog.dismiss();
					dialog = null;
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}

		builder.setView(layout);
		// The dialog is created but not shown; laucherHandler shows it once the images arrive.
		dialog = builder.create();
	}

	/**
	 * Pager adapter whose pages are the ImageViews themselves, taken from the list it was given.
	 */
	class AlertPagerAdapter extends PagerAdapter {

		private List<ImageView> imageViewsList;

		public AlertPagerAdapter(List<ImageView> imageViewsList) {
			this.imageViewsList = imageViewsList;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages match by identity because instantiateItem returns the same ImageView it adds.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position), 0);
			return imageViewsList.get(position);
		}
	}

	private void laucherInfo() {
		Http_Launcher laucher = new Http_Launcher(MainActivity.this, new ResponseHttpStatusHandler() {
			@Override
			public void onSuccess_For_Http(String response) {
				try {
					System.out.println(response);

					// Only a "result" of "0" builds the dialog; any parse or key failure is
					// printed and logged.
					JSONObject result = new JSONObject(response);
					if ("0".equals(result.getString("result"))) {
						JSONObject data = result.getJSONObject("data");

						JSONObject button = data.getJSONObject("button");
						JSONArray items = data.getJSONArray("item");

						prepareLauncherDailog(button, items);
						// The dialog exists here because prepareLauncherDailog built it before
						// returning.
						dialog.getWindow().setWindowAnimations(R.style.dialog_animation);

						// Sets the flag for the red circle on login, and only after a successful
						// reply.
						Preferences.setShowLoginRedCircle(MainActivity.this, true);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Log.e("ERROR LAUCHER_INFO " + e.getMessage());
				}
			}
		});

		laucher.loadInfo();
	}

	/***************************************** 分割线 *******************************************/
	class Http_Launcher extends BaseNetwork {
		public Http_Launcher(Context context, ResponseHttpStatusInterface httpHandler) {
			super(context, httpHandler);
		}

		/**
		 * One response handler per request object; its progressing flag is what loadInfo checks.
		 */
		private SimpleAsyncHttpResponseHandler2 responseHandler = new SimpleAsyncHttpResponseHandler2(mHttpStatusHandler);

		public void loadInfo() {
			// Skips the call while a request is marked in progress, so repeated calls don't send
			// duplicate requests.
			if (!responseHandler.isProgressing()) {
				responseHandler.setProgressing(true);

				String url = "http://www.service.example/baotong/laucher/info";

				try {
					mHttpClient.get(url, responseHandler);
				} catch (Exception e) {
					// If starting the request throws, the flag is cleared so a later call can try
					// again.
					responseHandler.setProgressing(false);
				}
			}
		}
	}
}
