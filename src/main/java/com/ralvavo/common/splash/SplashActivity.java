/*
 * Shows a full-screen splash, starts an app-upgrade check and requests a launcher image, then
 * opens the introduction or main screen. HandlerForSplashOver gets messages from three sources:
 * the upgrade callback, the countdown thread and the request listeners. It navigates only once
 * mSleep has reached zero. A successful image response therefore holds the splash for the
 * four-second countdown, while any other outcome zeroes mSleep and leaves at once.
 */
package com.ralvavo.common.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LruImageCache;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.ralvavo.common.introduction.IntroductionActivity;
import com.ralvavo.common.upgrade.Http_App_Upgrade;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.BaseActivity;
import com.ralvavo.flowbox.MainActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.utils.CommonUtils;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private static final String LOG_TAG = "SplashActivity";
	/**
	 * Seconds left on the splash. The countdown thread decrements it, the request listeners zero
	 * it, and the handler treats any value above zero as "keep waiting".
	 */
	private int mSleep = 4;
	private Http_App_Upgrade httpAppUpdate;
	/**
	 * When the upgrade check finishes, this posts a message that only navigates if the countdown
	 * is already over; otherwise the handler drops it.
	 */
	private ResponseHttpStatusHandler upgradeResponseHttpStatusHandler = new ResponseHttpStatusHandler() {
		@Override
		public void onFinish_For_Http() {
			HandlerForSplashOver.sendEmptyMessage(0);
		}
	};

	private NetworkImageView networkImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉标题栏，全屏显示
		setContentView(R.layout.splash_activity);
		networkImageView = (NetworkImageView) findViewById(R.id.imageView1);
		networkImageView.setDefaultImageResId(R.drawable.splash);
		// 初始化app升级
		httpAppUpdate = new Http_App_Upgrade(this, this,
				upgradeResponseHttpStatusHandler);
		httpAppUpdate.upgrade(true);
		// The upgrade check and the splash request run side by side. Whichever message arrives
		// after mSleep reaches zero closes the screen.
		loadLauncherSplash();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回键事件
		// Back finishes the splash and consumes the key, without opening another screen; other
		// keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回键事件
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the image through the shared request queue and an LRU cache. The bundled splash
	 * drawable stays as the placeholder and is shown again if the download fails.
	 */
	private void initNetworkImageView(String strUrl) {
		ImageLoader.ImageCache imagecache = LruImageCache.instance();
		ImageLoader imageLoader = new ImageLoader(TheApplication.mQueue, imagecache);
		networkImageView.setDefaultImageResId(R.drawable.splash);
		networkImageView.setErrorImageResId(R.drawable.splash);
		networkImageView.setImageUrl(strUrl, imageLoader);
	}

	private void loadLauncherSplash() {
		// The response is JSON with a string field result; "0" means data.url holds the image to
		// show.
		final String strUrl = "http://www.app-server.example/baotong/laucher/splash";
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String resStr) {
				try {
					JSONObject jo = new JSONObject(resStr);
					final String result = jo.getString("result");
					if("0".equals(result)){
						// 展示启动图，倒计时结束后跳转
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									while (mSleep > 0) {
										Thread.sleep(1000);
										if (--mSleep == 0) {
											HandlerForSplashOver.sendEmptyMessage(0);
										}
									}
								} catch (InterruptedException e) {
								}
							}
						}).start();
						// This runs after the thread starts. If data or url is missing, the catch
						// below zeroes mSleep and navigates at once; the thread then wakes,
						// decrements to -1, sends nothing and exits.
						JSONObject data = jo.getJSONObject("data");
						String url = data.getString("url");
						initNetworkImageView(url);
					}else{
						// Zeroing mSleep before sending lets the handler navigate on this very
						// message instead of waiting for a countdown that never started.
						mSleep = 0;
						HandlerForSplashOver.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					mSleep = 0;
					HandlerForSplashOver.sendEmptyMessage(0);
				}
				
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure takes the same path as an unusable response.
				mSleep = 0;
				HandlerForSplashOver.sendEmptyMessage(0);
			}
		});
		TheApplication.mQueue.add(stringRequest);
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there even for
	 * messages sent from the countdown thread.
	 */
	private Handler HandlerForSplashOver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive from the countdown thread, the upgrade callback and the request
			// listeners; any message while time remains, or once the splash is closed (back), is dropped.
			if (mSleep <= 0 && !isFinishing()) {
				// Finishing first makes isFinishing() true, so a later message, such as the
				// upgrade callback, cannot open a second screen.
				SplashActivity.this.finish();
				// A true flag opens IntroductionActivity; false goes straight to MainActivity.
				boolean bIntroductionFlag = Preferences.getIntroductionShowFlag(SplashActivity.this);
				if(!bIntroductionFlag){
					CommonUtils.startActivity(SplashActivity.this, MainActivity.class);
				}else{
					CommonUtils.startActivity(SplashActivity.this, IntroductionActivity.class);
				}
				// Passing zero for both animations replaces the default window transition.
				SplashActivity.this.overridePendingTransition(0, 0);
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
		// Cancels the upgrade request registered with this activity.
		httpAppUpdate.cancelRequest(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOG_TAG, "onStart");
	}

}
