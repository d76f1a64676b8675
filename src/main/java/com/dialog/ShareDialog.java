/*
 * Dialog that shows the normal_common_webview layout. showDialog creates it with the
 * Http_Loading_Dialog style, a transparent background and a dim of 0.5 behind it. It then shows
 * the dialog and returns it so the caller can dismiss it.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvavo.flowbox.R;

public class ShareDialog extends Dialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.normal_common_webview);
	}

	public ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, int resid) {
		super(context, resid);
	}

	public static ShareDialog showDialog(Context context) {

		ShareDialog pDlg = new ShareDialog(context,
				R.style.Http_Loading_Dialog);

		WindowManager.LayoutParams lp = pDlg.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		pDlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		pDlg.getWindow().setAttributes(lp);
		pDlg.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		pDlg.show();
		return pDlg;
	}
}
