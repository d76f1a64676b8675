/*
 * Screen built on a fragment with a web view. Both the title bar's back button and the hardware
 * back key step back through the web view's history and close the screen only when there is
 * nothing to go back to. The title bar button also switches the title bar to back style 0 when the
 * page it returns to has "cash_back" in its original URL.
 */
package com.ralvavo.flowbox;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quarevex.BuyFlowChildrenFragment;

public class MyMoneyActivity extends BuyFlowChildrenActivity {
    private static final String LOG_TAG = "MyMoneyActivity";

    private BuyFlowChildrenFragment mBuyFlowChildrenFragment;

    private View.OnClickListener titileBackBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBuyFlowChildrenFragment.getJsWebView().canGoBack()) {
                mBuyFlowChildrenFragment.getJsWebView().goBack();

                try {
                    // After goBack, this waits 100 ms on the current thread before it reads the
                    // web view's original URL.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mBuyFlowChildrenFragment.getJsWebView().getOriginalUrl().contains("cash_back")) {
                    mBuyFlowChildrenFragment.getTitleBar().setTitleBarAsBackStyle(0);
                }
            } else {
                finish();
            }
        }

    };

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        TheApplication app = (TheApplication) getApplicationContext();

        setTag(LOG_TAG);

        super.onCreate(savedInstanceState);

        // Found after super.onCreate, which must already have put the fragment in place; both back
        // handlers read it.
        mBuyFlowChildrenFragment = (BuyFlowChildrenFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);

        mBuyFlowChildrenFragment.getTitleBar().setBackBtnOnClickListener(titileBackBtnOnClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下BACK
            if (mBuyFlowChildrenFragment.getJsWebView().canGoBack()) {
                mBuyFlowChildrenFragment.getJsWebView().goBack();
            } else {
                finish();
            }
            // Back is always consumed here, while other keys go to the default handling.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
