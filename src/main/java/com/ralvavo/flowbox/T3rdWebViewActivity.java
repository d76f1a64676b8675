package com.ralvavo.flowbox;

/**
 * 第三方的页面(JsToAndroid.startInbrower)，参数和CommonWebViewActivity一样(parameter的json)
 *
 */
public class T3rdWebViewActivity extends CommonWebViewActivity {
}
