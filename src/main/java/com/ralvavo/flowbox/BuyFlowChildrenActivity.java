/*
 * Hosts a fragment from the layout and decides what the hardware back key does from the "backType"
 * intent extra, which is also handed to the fragment.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quarevex.BuyFlowChildrenFragment;

public class BuyFlowChildrenActivity extends BaseFragmentActivity {

	
	private static final String LOG_TAG = "BuyFlowChildrenActivity";
	
	private BuyFlowChildrenFragment buyFlowChildrenFragment;
	
	/**
	 * Defaults to "none", which the back key handler treats the same as "finish".
	 */
	private String backType = "none";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		TheApplication application = (TheApplication)getApplicationContext();
		
		//设置日志标志
		setTag(LOG_TAG);
		
		super.onCreate(savedInstanceState);
		// The fragment looked up below is declared in this layout, so the layout must be inflated
		// before the lookup.
		setContentView(R.layout.buyflowquerychildrenactivity);
		
		//获取activity跳转的参数
		if (this.getIntent().hasExtra("backType"))
			backType = this.getIntent().getStringExtra("backType");
				
		//获取fragment对象
		buyFlowChildrenFragment = (BuyFlowChildrenFragment)this.getSupportFragmentManager().findFragmentById(R.id.fragment1);
		//设置fragment要用到的参数
		buyFlowChildrenFragment.setBackType(backType);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = true;
		// Back is always consumed: "finish" closes at once, "back" steps the embedded WebView's
		// history and closes only when none is left, and any other value closes. Other keys go to
		// the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			//1.直接finish页面
			if (backType.equals("finish")) 
			{
				finish();
			} 
			//2.先查看内置浏览器是否可以返回，如果可以返回就后退，否则finish页面
			else if (backType.equals("back")) 
			{
				if (buyFlowChildrenFragment.getJsWebView().canGoBack())
					buyFlowChildrenFragment.getJsWebView().goBack(); //如果可以后退就后退
				else
					finish();
			} 
			else
				finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
