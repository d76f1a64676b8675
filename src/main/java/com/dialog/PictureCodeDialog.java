/*
 * Shows an image-code prompt for a phone number. showDialog stores the number in a static field,
 * then builds, dims and shows the dialog. onCreate then loads the code image from a URL built from
 * that number and the current time in seconds. Tapping the image posts a message to handler, which
 * reloads the image with a new timestamp. The quxiao button and the back key both re-enable the
 * activity's btnCode and call mOnCloseClickListener if it is set. queding passes non-empty input
 * to the activity's getcode.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LruImageCache;
import com.android.volley.toolbox.NetworkImageView;
import com.ralvavo.flowbox.LoginFragmentActivity;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;

public class PictureCodeDialog extends Dialog {
	private LoginFragmentActivity loginFragmentActivity;
	private NetworkImageView networkImageView;
	/**
	 * Static, so every instance shares it; showDialog sets it before show() triggers onCreate,
	 * which reads it.
	 */
	private static String tel;
	private EditText pic_code;
	private Button quxiao;
	private Button queding;
	private final String TAG = "PictureCodeDialog";
	
	public PictureCodeDialog(Context context, int resid) {
		super(context, resid);
	}

	public PictureCodeDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picturecode);
		quxiao = (Button) findViewById(R.id.quxiao);
		networkImageView=(NetworkImageView)findViewById(R.id.ImageView_1);
		pic_code=(EditText)findViewById(R.id.pic_code);
		quxiao.setOnClickListener(new close_dialog_btn_on_click_listenner());
		System.out.println("tel=="+tel+" networkImageView"+networkImageView);
		// Milliseconds are divided down to whole seconds, e.g. 12345678 ms gives _t=12345, so a
		// request in a later second uses a different URL.
		initNetworkImageView("http://www.app-server.example/baotong/getvcode?_ph="+tel+"&_t="+System.currentTimeMillis()/1000);
		queding=(Button)findViewById(R.id.queding);
		queding.setOnClickListener(new queding_btn_on_click_listenner());
		networkImageView.setOnClickListener(new img_code_on_click_listenner());
	}
	/**
	 * 
	 * @param context	上下问对象
	 * @param _tel		电话号码
	 */
	public static PictureCodeDialog showDialog(Context context,String _tel) {
		
		tel=_tel;
		PictureCodeDialog pDlg = new PictureCodeDialog(context,
				R.style.Share_Success);
		// Precondition: the context must be a LoginFragmentActivity, or this cast throws
		// ClassCastException.
		pDlg.loginFragmentActivity = (LoginFragmentActivity) context;
		WindowManager.LayoutParams lp = pDlg.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		pDlg.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		pDlg.getWindow().setAttributes(lp);
		pDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				PictureCodeDialog p = (PictureCodeDialog) dialog;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					p.loginFragmentActivity.btnCode.setEnabled(true);
					if (p.mOnCloseClickListener != null)
						p.mOnCloseClickListener.onClick(null);
				}
				// Returning false leaves the key unconsumed, so the dialog's default back handling
				// still runs after the button is re-enabled.
				return false;
			}
		});
		pDlg.show();
		return pDlg;
	}
	/**
	 * Optional close callback, invoked with a null view; when null, closing only dismisses the
	 * dialog and re-enables btnCode.
	 */
	View.OnClickListener mOnCloseClickListener;

	private class close_dialog_btn_on_click_listenner implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
			loginFragmentActivity.btnCode.setEnabled(true);
			if (mOnCloseClickListener != null)
				mOnCloseClickListener.onClick(null);
		}

	}

	 /**
	  * Built on the thread that constructs the dialog, so the reload runs on that thread's looper;
	  * msg.what is never checked.
	  */
	 Handler handler=new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 initNetworkImageView("http://www.app-server.example/baotong/getvcode?_ph="+tel+"&_t="+System.currentTimeMillis()/1000);
		};
	 };

	private class queding_btn_on_click_listenner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String pic_code_text = "";
			pic_code_text = pic_code.getText().toString();
			// Empty input shows a toast and skips getcode; in both branches the dialog stays open.
			if (!TextUtils.isEmpty(pic_code_text)) {
				System.out.println("pic_code_text==" + pic_code_text);
				loginFragmentActivity.getcode(pic_code_text);

			} else {
				Toast.makeText(loginFragmentActivity, "请输入图形码", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	/**
	 * 刷新图形码图片
	 *
	 */
	private class img_code_on_click_listenner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg=handler.obtainMessage();
			msg.what=0;
			// The reload goes through handler rather than being called directly, so it runs on a
			// later pass of the looper.
			handler.sendMessage(msg);
		}
		
	}
	public void initNetworkImageView(String url){
		// Each call builds a new ImageLoader over the application's request queue and the shared
		// LruImageCache instance.
		ImageLoader.ImageCache lruImageCache = LruImageCache.instance();
		ImageLoader imageLoader = new ImageLoader(TheApplication.mQueue,
				lruImageCache);
		networkImageView.setImageUrl(url, imageLoader);
		}
	
}
