/*
 * Static helpers for a shared loading dialog and for simple message dialogs. showHttpLoadingDialog
 * keeps at most one ProgressDialog in a static field, and dismissHttpLoadingDialog closes and
 * clears it, so the two are used as a pair. The OK and OK/Cancel dialogs inflate the alertcontent
 * layout, put the message in its TextView and pass button clicks to the caller's listeners.
 */
package com.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvavo.flowbox.R;

public class DialogHelper {
	/**
	 * Shared by every caller in the process and set to null after dismissal.
	 */
	public static Dialog mHttpLoadingDialg;

	public static void showHttpLoadingDialog(final Context context,
			String strText) {
		// A second call while the dialog is showing does nothing, so its text is ignored; a dialog
		// that is no longer showing is replaced.
		if (mHttpLoadingDialg == null || !mHttpLoadingDialg.isShowing()) {
			mHttpLoadingDialg = ProgressDialog.show(context, null, strText);
		}
	}

	public static void dismissHttpLoadingDialog() {
		try {
			if (mHttpLoadingDialg != null) {
				mHttpLoadingDialg.dismiss();
				// Clearing the field lets the next show call create a new dialog.
				mHttpLoadingDialg = null;
			}
		} catch (Exception e) {

		}
	}

	public static void showOkCancelDialog(final Context context,
			String title, String msg,
			DialogInterface.OnClickListener okOnClickListener,
			DialogInterface.OnClickListener cancelOnClickListener) {
		try {
			// Pads the text with a blank line above and below, so "abc" becomes "\nabc\n".
			msg = "\n" + msg + "\n";
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View self = inflater.inflate(R.layout.alertcontent, null);
			TextView tv = (TextView) self.findViewById(R.id.alertcontent_tv);
			tv.setText(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setView(self);
			builder.setPositiveButton("确定", okOnClickListener);
			builder.setNegativeButton("取消", cancelOnClickListener);
			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showOkDialog(final Context context,
			String title, String msg,
			DialogInterface.OnClickListener okOnClickListener) {
		try {
			// A null context shows nothing.
			if (context != null) {
				msg = "\n" + msg + "\n";
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View self = inflater.inflate(R.layout.alertcontent, null);
				TextView tv = (TextView) self.findViewById(R.id.alertcontent_tv);
				tv.setText(msg);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(self);
				builder.setPositiveButton("确定", okOnClickListener);
				builder.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
