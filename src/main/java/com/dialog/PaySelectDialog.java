/*
 * Dialog that lets the user choose between two payment methods and reports the choice. The current
 * choice lives in mPaySelectEnum and is mirrored by two check-mark ImageViews that the select
 * buttons swap. Confirm dismisses the dialog and passes the choice to the PaySelectResultReceiver,
 * but refuses WXPAY with a toast when the WeChat app is not installed. showDialog builds a dimmed,
 * transparent-backed instance and routes both the back key and the close button to the optional
 * close listener.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvavo.flowbox.R;

public class PaySelectDialog extends Dialog {

	/**
	 * Optional, and set only by the three-argument constructor; it is always called with a null
	 * View.
	 */
	View.OnClickListener mOnCloseClickListener;
	/**
	 * This default must match the marks set in onCreate, where only the ALIPAY mark is visible.
	 */
	PaySelectEnum mPaySelectEnum = PaySelectEnum.ALIPAY;
	PaySelectResultReceiver mPaySelectResultReceiver;

	ImageView alipay_ok_iv;
	ImageView wxpay_ok_iv;

	public PaySelectDialog(Context context, int resid,
			PaySelectResultReceiver paySelectResultReceiver,
			View.OnClickListener onCloseClickListener) {
		super(context, resid);
		mPaySelectResultReceiver = paySelectResultReceiver;
		mOnCloseClickListener = onCloseClickListener;
	}

	/**
	 * Leaves the close listener null, so closing this instance notifies no one.
	 */
	public PaySelectDialog(Context context,
			PaySelectResultReceiver paySelectResultReceiver) {
		super(context);
		mPaySelectResultReceiver = paySelectResultReceiver;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payselect);
		alipay_ok_iv = (ImageView) findViewById(R.id.alipay_ok_iv);
		wxpay_ok_iv = (ImageView) findViewById(R.id.wxpay_ok_iv);
		alipay_ok_iv.setVisibility(View.VISIBLE);
		wxpay_ok_iv.setVisibility(View.INVISIBLE);

		findViewById(R.id.alipay_select_btn)
				.setOnClickListener(
						new alipay_select_btn_on_click_listenner());
		findViewById(R.id.wxpay_select_btn)
				.setOnClickListener(
						new wxpay_select_btn_on_click_listenner());
		findViewById(R.id.confirmpay)
				.setOnClickListener(
						new confirmpay_btn_on_click_listenner());
		findViewById(R.id.close_dialog_btn).setOnClickListener(
				new close_dialog_btn_on_click_listenner());
	}

	public static PaySelectDialog showDialog(Context context,
			PaySelectResultReceiver paySelectResultReceiver,
			View.OnClickListener onCloseClickListener) {

		PaySelectDialog pDlg = new PaySelectDialog(context,
				R.style.Share_Success, paySelectResultReceiver,
				onCloseClickListener);

		// The window exists before show, so the dim of 0.5 (half-dark) and FLAG_DIM_BEHIND take
		// effect on first display.
		WindowManager.LayoutParams lp = pDlg.getWindow()
				.getAttributes();
		lp.dimAmount = 0.5f;
		pDlg.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);
		pDlg.getWindow().setAttributes(lp);
		pDlg.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		pDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				PaySelectDialog p = (PaySelectDialog) dialog;
				// Back produces both a down and an up event, and filtering on ACTION_UP fires the
				// listener once per press. Returning false lets the dialog's own back handling run
				// as well.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (p.mOnCloseClickListener != null) {
						p.mOnCloseClickListener.onClick(null);
					}
				}
				return false;
			}
		});
		pDlg.show();
		return pDlg;
	}

	private class confirmpay_btn_on_click_listenner implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a receiver, confirm does nothing and the dialog stays open.
			if (mPaySelectResultReceiver != null) {
				// Created with a null app id and used here only to ask whether WeChat is
				// installed.
				IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(),
						null);
				// The install check only blocks WXPAY; ALIPAY passes even when WeChat is missing.
				if (!msgApi.isWXAppInstalled()
						&& mPaySelectEnum == PaySelectEnum.WXPAY) {
					Toast.makeText(
							getContext(),
							"只有安装了微信客户端的用户才能用微信支付哦！",
							Toast.LENGTH_LONG).show();
				} else {
					// The dialog is dismissed before the receiver is called.
					dismiss();
					mPaySelectResultReceiver.onReceive(getContext(),
							mPaySelectEnum);
				}

			}
		}
	}

	private class wxpay_select_btn_on_click_listenner implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			mPaySelectEnum = PaySelectEnum.WXPAY;
			alipay_ok_iv.setVisibility(View.INVISIBLE);
			wxpay_ok_iv.setVisibility(View.VISIBLE);
		}
	}

	private class alipay_select_btn_on_click_listenner implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			mPaySelectEnum = PaySelectEnum.ALIPAY;
			alipay_ok_iv.setVisibility(View.VISIBLE);
			wxpay_ok_iv.setVisibility(View.INVISIBLE);
		}
	}

	private class close_dialog_btn_on_click_listenner implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The dialog is dismissed first, then the listener is called with a null View.
			dismiss();
			if (mOnCloseClickListener != null) {
				mOnCloseClickListener.onClick(null);
			}
		}
	}
}
