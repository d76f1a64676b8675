/*
 * Pop-up screen for flow queries. It shows the FlowQueryUiFragment declared in its layout, wires
 * the fragment's title-bar back button to close the screen and loads the URL passed in the "url"
 * extra.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;

import com.quarevex.FlowQueryUiFragment;

/**
 * 流量查询的弹出页面（FlowQueryFragment的DialogWebview打开，参数url）
 */
public class FlowQueryUiActivity extends BaseFragmentActivity {
	
	/**
	 * Set as the tag before super.onCreate, so the "onCreate" log line uses it.
	 */
	private static final String LOG_TAG = "FlowQueryUiActivity";
	
	private FlowQueryUiFragment mFlowQueryUiFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//设置日志标志
		setTag(LOG_TAG);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowqueryuiactivity);
		
		//获取fragment对象
		mFlowQueryUiFragment = (FlowQueryUiFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment1);
		// The fragment comes from the layout, so it exists only after setContentView; the back
		// button closes this Activity.
		mFlowQueryUiFragment.getTitleBar().setBackBtnOnClickListener(backBtnOnClickListener);
		
		//加载页面
		String url = this.getIntent().getStringExtra("url");
		// The extra is passed through unchecked, so a launch without "url" hands null to loadUrl.
		mFlowQueryUiFragment.loadUrl(url);
	}
}
