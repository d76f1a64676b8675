package com.ralvavo.flowbox;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 第三方的页面(JsToAndroid.startInbrower)，参数和CommonWebViewActivity一样(parameter的json)
 *
 */
public class T3rdWebViewActivity extends CommonWebViewActivity {

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		// startInbrower传过来的标题是字符串资源的id
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("parameter"));
			Object title = jsonObject.get("title");
			if (title instanceof Integer) {
				getTitleBar().setTitle((Integer) title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
