/*
 * Activity base that logs "onCreate" under a tag, which defaults to the subclass's simple class
 * name.
 */
package com.ralvavo.flowbox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Activity基类：setTag设置日志标记，onCreate用这个标记打日志
 *
 */
public class BaseActivity extends Activity {

	// 日志标记，默认为类名
	private String mTag = getClass().getSimpleName();

	public void setTag(String tag) {
		this.mTag = tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag is read here, so setTag only affects this line if it is called before
		// super.onCreate.
		Log.d(mTag, "onCreate");
	}
}
