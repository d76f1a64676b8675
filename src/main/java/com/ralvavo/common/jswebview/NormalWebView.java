/*
 * A WebView with the same construction settings as the script-enabled view, except that caching is
 * always off, and with cookie syncing before each remote load. loadHtmlFile turns relative paths
 * into addresses under a fixed base. For that address it writes the given cookies into the cookie
 * manager, or the application's stored session value when none are given, and then loads it. Asset
 * pages are handled the same way, with wave() called once when that page finishes.
 */
package com.ralvavo.common.jswebview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvavo.flowbox.TheApplication;

public class NormalWebView extends WebView {
    private Context mContext = null;
    private String mAssetUrl = null;

    public NormalWebView(Context context) {
        super(context);

        mContext = context;
        initWebView();
    }

    public NormalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();
    }

    /**
     * Creates the sync manager before use, then sets the cookie string for the URL exactly as
     * passed and pushes it out with sync().
     */
    public void synCookies(Context context, String url, String cookies){
        android.webkit.CookieSyncManager.createInstance(context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies);
        android.webkit.CookieSyncManager.getInstance().sync();
    }

    private void initWebView() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        final WebSettings webSettings = getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // disable long click
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void loadAssetHtmlFile(String strFileName) {
        final StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("file:///android_asset/");
        strBuffer.append(strFileName);
        mAssetUrl = strBuffer.toString();
        this.loadUrl(mAssetUrl);
    }

    // the page's client calls this when a page has finished loading: the asset page opened above can run wave() now
    public void onPageFinished(String url) {
        if (url.equals(mAssetUrl)) {
            mAssetUrl = null;
            this.loadUrl("javascript:wave()");
        }
    }

    @SuppressWarnings("deprecation")
    public void loadHtmlFile(String url, String cookies) {
        if (!TextUtils.isEmpty(url)) {
            if(TextUtils.isEmpty(cookies)){
                cookies = TheApplication.get_jsessionid();
            }
            // A URL not starting with http is treated as a path under the fixed base, so detail/5
            // becomes the base plus detail/5. Cookies are then set for this final absolute URL
            // before it loads.
            if(!url.startsWith("http")&&!url.startsWith("https")){
                url = "http://www.sample-host.example/baotong/"+url;
            }
            synCookies(mContext, url, cookies);//同步cookie
            this.loadUrl(url);
        }
    }
}
