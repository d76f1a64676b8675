/*
 * A WebView configured at construction with scripts on, no saved passwords or form data and no
 * zoom. It also accepts third-party cookies from API 21 up, takes its cache mode from a string
 * resource and swallows long presses. Pages load either from the app's asset folder, after which
 * the page's wave() function is called once when that page finishes, or from a URL that gets a
 * version query parameter appended. A nested BaseInputConnection subclass changes only how deletes
 * are delivered.
 */
package com.ralvavo.common.jswebview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonUtils;

public class JsWebView extends WebView {
    private Context mContext = null;

    private boolean enableInputConnection = true;

    /**
     * Holds the asset URL last requested until that page finishes, so onPageFinished runs wave()
     * only for it and only once.
     */
    private String mAssetUrl = null;

    public JsWebView(Context context) {
        super(context);

        mContext = context;
        initWebView();
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();
    }

    public boolean isEnableInputConnection() {
        return enableInputConnection;
    }

    public void setEnableInputConnection(boolean enableInputConnection) {
        this.enableInputConnection = enableInputConnection;
    }

    /**
     * Deletes of any other size, for example two characters before the cursor, go to the base
     * implementation unchanged.
     */
    private class SendKeyEventInputConnection extends BaseInputConnection {

        public SendKeyEventInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean bRet = true;
            // a single backspace is sent as a delete key press and release
            if (beforeLength == 1 && afterLength == 0) {
                // Because of &&, the release is not sent when the press is rejected, and the
                // result is true only if both events are accepted.
                bRet =
                        super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                                super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                        KeyEvent.KEYCODE_DEL));
            }else
            {
                bRet = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return bRet;
        }
    }

    private void initWebView() {
        // setAcceptThirdPartyCookies exists only from API 21, so older devices skip this step.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);

        }

        final WebSettings webSettings = getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // The usecache resource must equal exactly "true" to keep the default cache mode; any
        // other value, including a different case, turns caching off.
        if (mContext.getString(R.string.usecache).equals("true")) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // disable long click
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed, so the web view's own
                // long-press handling does not run.
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void loadAssetHtmlFile(String strFileName) {
        final StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("file:///android_asset/");
        strBuffer.append(strFileName);
        // Stored before loading so the finish callback can match it; a later call overwrites it,
        // so only the newest asset page triggers wave().
        mAssetUrl = strBuffer.toString();
        this.loadUrl(mAssetUrl);
    }

    // the page's client calls this when a page has finished loading: the asset page opened above can run wave() now
    public void onPageFinished(String url) {
        // equals is called on the incoming url, so it must not be null; when mAssetUrl is null no
        // URL matches, and clearing it means a repeated finish for the same URL does not call
        // wave() again.
        if (url.equals(mAssetUrl)) {
            mAssetUrl = null;
            this.loadUrl("javascript:wave()");
        }
    }

    @SuppressWarnings("deprecation")
    public void loadHtmlFile(String url, String cookies) {

        if(TextUtils.isEmpty(cookies)){
            cookies = TheApplication.get_jsessionid();
        }

        if (!TextUtils.isEmpty(url)) {
            // Adds the app version as query parameter v, using & when the URL already has a ?:
            // page?id=3 becomes page?id=3&v= plus the version name, while page becomes page?v=
            // plus the version name. An empty or null URL loads nothing.
            this.loadUrl(url+(url.indexOf("?")>-1?"&":"?")+"v="+CommonUtils.getVersionName(mContext));
        }
    }
}
