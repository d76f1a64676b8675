/*
 * An empty subclass; all its behaviour comes from WXCallbackActivity.
 */
package com.ralvavo.flowbox.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity  extends WXCallbackActivity {
    
}
