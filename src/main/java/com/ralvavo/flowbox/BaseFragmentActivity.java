/*
 * FragmentActivity base that logs "onCreate" under a settable tag and gives subclasses a
 * ready-made back-button listener that closes the screen.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

/**
 * FragmentActivity基类：setTag设置日志标记(super.onCreate前后都可调用)，onCreate用这个标记打日志
 *
 */
public class BaseFragmentActivity extends FragmentActivity {

	// 日志标记，默认为类名
	private String mTag = getClass().getSimpleName();

	public void setTag(String tag) {
		this.mTag = tag;
	}

	/**
	 * 标题栏回退按钮：关闭页面
	 */
	protected View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes only this screen; other activities in the back stack are left alone.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag is read when this runs, so only a tag set before super.onCreate appears in this
		// line.
		Log.d(mTag, "onCreate");
	}
}
