/*
 * Shows the share-success layout briefly, in one of two ways. An instance adds the view to the
 * WindowManager as a toast-type window, and a Timer task later posts to mHandler, which removes
 * the view and clears mIsShow. The static showShareSuccessToast uses a plain Toast instead and
 * keeps no state.
 */
package com.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavo.flowbox.R;

import java.util.Timer;
import java.util.TimerTask;

public class ShareSuccessToast {
	private WindowManager.LayoutParams mParams;
	private View mToastView;
	private WindowManager mWdm;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
	 * run on a thread that has one. The Timer thread posts here so that removal happens on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mWdm.removeView(mToastView);
				mIsShow = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	private Timer mTimer;
	private boolean mShowTime;
	/**
	 * Makes show do nothing while the view is attached; it is reset only after the view is
	 * removed.
	 */
	private boolean mIsShow;

	public ShareSuccessToast(Context context) {
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll = new LinearLayout(context);
		// Wrapper height is a fixed 60 pixels.
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60));

		// When a root is passed, inflate returns that root, so v is the LinearLayout wrapper.
		View v = lf.inflate(R.layout.sharesuccess, ll);

		mShowTime = false;
		mIsShow = false;
		mWdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mToastView = v;

		mTimer = new Timer();
		setParams();
	}

	private void setParams() {
		mParams = new WindowManager.LayoutParams();

		mParams.height = LayoutParams.WRAP_CONTENT;
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.Share_Success_Animation;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		// Input passes through to the windows below, and the screen stays on while the view is up.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE// 不响应点击事件
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Horizontally centred, with a y offset of 250 pixels.
		mParams.y = 250;
	}

	public void show() {
		if (mIsShow == false) {
			mIsShow = true;
			mWdm.addView(mToastView, mParams);
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, mShowTime ? 3500 : 2000);
		}
	}

	public Timer getmTimer() {
		return mTimer;
	}

	public void setmTimer(Timer mTimer) {
		this.mTimer = mTimer;
	}

	@SuppressWarnings("deprecation")
	public static void showShareSuccessToast(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		// The deprecated display width, in pixels, makes the wrapper as wide as the screen.
		int width = wm.getDefaultDisplay().getWidth();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));

		inflater.inflate(R.layout.sharesuccess, ll);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setView(ll);
		toast.show();
	}
}
