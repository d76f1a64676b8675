/*
 * Hosts a NormalWebView page in a fragment and switches between three overlapping views: the web
 * view, an error panel and a loading panel. onCreateView finds the views, installs the custom web
 * and chrome clients and a JavaScript bridge, then loads the url set beforehand through setUrl.
 * The web client records failures in the shared isError flag, and the chrome client reads that
 * flag when progress reaches 100 to decide which view to show. Results from launched activities go
 * back into the page as JavaScript calls, and contact numbers are delivered through mHandler.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dialog.DialogHelper;
import com.ralvavo.common.defineinterface.ExchageValue;
import com.ralvavo.common.jswebview.NormalWebView;
import com.ralvavo.common.jswebview.TelephoneBoxHttpError;
import com.ralvavo.common.jswebview.TelephoneBoxHttpLoading;
import com.ralvavo.flowbox.R;
import com.ralvavo.jstoandroid.JsToAndroid;
import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.PickContact;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NormalWebViewFragment extends BaseFragment implements Observer {
    private static final String LOG_TAG = "HotDogServerFragment";

    private View mMainView;

    private ProgressBar mProgressBar;
    private String url;

    private NormalWebView jsWebView;
    /**
     * Set by onReceivedError and setLoadingError and reset by onProgressChanged at 100%. An error
     * that arrives before the final progress event therefore keeps the error panel up instead of
     * revealing the page.
     */
    private boolean isError = false;
    private TelephoneBoxHttpError telephoneBoxHttpError;
    private TelephoneBoxHttpLoading telephoneBoxHttpLoading;
    /**
     * Receives page titles through setTitle. Titles are dropped while it is null, which is the
     * case until setmChangeTitle is called.
     */
    private ExchageValue<String> mChangeTitle;
    AlertDialog.Builder mbuilderForAlert;

    public void setmChangeTitle(ExchageValue<String> mChangeTitle) {
        this.mChangeTitle = mChangeTitle;
    }

    public NormalWebViewFragment() {
        super();
    }

    public static NormalWebViewFragment newInstance() {
        NormalWebViewFragment fragment = new NormalWebViewFragment();
        return fragment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public NormalWebView getJsWebView() {
        return jsWebView;
    }

    public void setJsWebView(NormalWebView jsWebView) {
        this.jsWebView = jsWebView;
    }

    public TelephoneBoxHttpError getTelephoneBoxHttpError() {
        return telephoneBoxHttpError;
    }

    public void setTelephoneBoxHttpError(TelephoneBoxHttpError telephoneBoxHttpError) {
        this.telephoneBoxHttpError = telephoneBoxHttpError;
    }

    public TelephoneBoxHttpLoading getTelephoneBoxHttpLoading() {
        return telephoneBoxHttpLoading;
    }

    public void setTelephoneBoxHttpLoading(TelephoneBoxHttpLoading telephoneBoxHttpLoading) {
        this.telephoneBoxHttpLoading = telephoneBoxHttpLoading;
    }

    /**
     * Shows the error panel at once and sets isError, so a later 100% progress event keeps the
     * error panel rather than showing the web view. It needs onCreateView to have run first,
     * because the three views are null before that.
     */
    public void setLoadingError() {
        isError = true;
        jsWebView.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setVisibility(View.VISIBLE);
        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);

    }

    /**
     * Carries the switch to the error panel from onReceivedError through the message queue. Only
     * what == 0 has an effect; any other code is ignored.
     */
    protected Handler webViewHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    jsWebView.setVisibility(View.INVISIBLE);
                    telephoneBoxHttpError.setVisibility(View.VISIBLE);
                    telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Tapping the error panel retries the load: it shows only the loading panel, then reloads url
     * with freshly created clients.
     */
    private View.OnClickListener onHttpErrorFrameLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            jsWebView.setVisibility(View.INVISIBLE);
            telephoneBoxHttpError.setVisibility(View.INVISIBLE);
            telephoneBoxHttpLoading.setVisibility(View.VISIBLE);
            // Both clients are cleared and replaced with new instances before the reload starts,
            // so callbacks for the retried load come from the new clients.
            jsWebView.setWebViewClient(null);
            jsWebView.setWebChromeClient(null);
            jsWebView.setWebViewClient(new JsWebViewWebViewClient());
            jsWebView.setWebChromeClient(new JsWebViewWebChromeClient());
            jsWebView.loadHtmlFile(url, "");

        }
    };


    @Override
    public void update(Observable o, Object data) {
        if (!isAdded() || theApp != null) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.normal_common_webview, container, false);
        // All three views start INVISIBLE. The web view is revealed only by onProgressChanged,
        // once a load reaches 100 without an error.
        jsWebView = (NormalWebView) mMainView.findViewById(R.id.webView);
        jsWebView.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError = (TelephoneBoxHttpError) mMainView.findViewById(R.id.telephone_box_http_error);
        telephoneBoxHttpError.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setOnClickListener(onHttpErrorFrameLayoutClickListener);
        telephoneBoxHttpLoading = (TelephoneBoxHttpLoading) mMainView.findViewById(R.id.telephone_box_http_loading);
        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
        jsWebView.setWebViewClient(new JsWebViewWebViewClient());
        jsWebView.setWebChromeClient(new JsWebViewWebChromeClient());
        // Downloads are not handled here. The download URL is handed to any activity that can VIEW
        // it; if none exists, the exception is only printed.
        jsWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Updated by JsWebViewWebChromeClient as the page loads and hidden once progress reaches
        // 100.
        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.progressBarForWebViewLoading);
        // Exposes a JsToAndroid object to page scripts under the global name ZYCBOX. It is added
        // before loadHtmlFile so that the first page loaded can already call it.
        getJsWebView().addJavascriptInterface(new JsToAndroid(this, getJsWebView(), 257),
                "ZYCBOX");
        // The page load starts here, so the url must be set (by setUrl or a subclass's onCreate)
        // before the view is created.
        getJsWebView().loadHtmlFile(getUrl(), "");

        return mMainView;
    }

    final class JsWebViewWebViewClient extends WebViewClient {
        /**
         * Marks the load as failed, stops and blanks the view, and posts message 0 so that
         * webViewHandler shows the error panel.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                isError = true;
                view.stopLoading();
                view.clearView();
                Message msg = webViewHandler.obtainMessage();
                msg.what = 0;
                webViewHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from navigating by itself, so
            // CommonUtils.loadUrlOfOwnHost decides what gets loaded. If that call throws, the
            // navigation is simply dropped.
            try {
                // the page's own site: the address given (maybe relative) or the one the view loaded it from
                CommonUtils.loadUrlOfOwnHost(view, url, getUrl(), view.getOriginalUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // The title is pushed both here and in onReceivedTitle, so mChangeTitle may
                // receive the same title twice.
                String title = view.getTitle();
                setTitle(title);
                jsWebView.onPageFinished(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final class JsWebViewWebChromeClient extends WebChromeClient {
        // when a page loading progress was changed
        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                mProgressBar.setProgress(progress);
                // Progress runs from 0 to 100. At 100 the progress bar becomes GONE, and nothing
                // here shows it again. For example, a load that fired onReceivedError at 40%
                // reaches 100 with isError true, so the error panel stays and the flag is cleared
                // for the next load.
                if (progress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if (isError) {
                        isError = false;
                        jsWebView.setVisibility(View.INVISIBLE);
                        telephoneBoxHttpError.setVisibility(View.VISIBLE);
                        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
                    } else {
                        jsWebView.setVisibility(View.VISIBLE);
                        telephoneBoxHttpError.setVisibility(View.INVISIBLE);
                        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A function to receive web page title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // Shows the alert text in an OK dialog and confirms the JsResult straight away, so
                // the page script resumes without waiting for the user. Returning true suppresses
                // the WebView's own alert dialog.
                DialogHelper.showOkDialog(getActivity(), "", message, null);
                result.confirm();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

    }

    /**
     * Forwards a title only when it is non-null, non-empty, not the literal 找不到网页, and a listener
     * is set; otherwise it does nothing.
     */
    public void setTitle(String strTitle) {
        try {
            if (strTitle != null && !strTitle.equals("") && !strTitle.equals("找不到网页") && (mChangeTitle != null)) {
                mChangeTitle.onValue(strTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 with result 200 carries a json extra. JSONObject.quote turns it into a
        // JavaScript string literal, so it reaches selectedFlowCoupon as one argument even if it
        // contains quotes.
        if (requestCode == 201) {
            if (resultCode == 200) {
                String json = data.getExtras().getString("json");
                if(json!=null && !json.equals(""))
                {
                    getJsWebView().loadUrl("javascript:selectedFlowCoupon(" + JSONObject.quote(json) + ")");
                }
            }
        } else {
            // Any other request code is treated as a contact pick. Exactly one number is sent
            // straight to the page, several numbers open a chooser, and null or an empty list does
            // nothing.
            List<String> phoneNumber = PickContact.onActivityResult(getActivity(), requestCode, resultCode, data);
        	
            CallbackCantactRunnable runnable = null;
            if (phoneNumber != null && 1 == phoneNumber.size()) {
            	runnable = new CallbackCantactRunnable();
                runnable.phoneNumber = phoneNumber.get(0);
                mHandler.post(runnable);
            }
            if (phoneNumber != null && phoneNumber.size() > 1) {
                CreateSingleChoiseDialog(phoneNumber);
            }
        }
    }

    /**
     * Passes one number to the page's contact function; it is always posted through mHandler
     * rather than run inline.
     */
    private class CallbackCantactRunnable implements Runnable {
        public String phoneNumber;

        @Override
        public void run()
        {
            // keep only the last 11 digits of numbers with a country prefix
            if (phoneNumber.startsWith("+") && phoneNumber.length() > 11) {
                // Example: a 14-character number starting with + keeps the characters from index
                // 14 - 11 = 3, which drops the first three. Numbers without + or with 11
                // characters or fewer pass through unchanged.
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
            }
            getJsWebView().loadUrl("javascript:contact(\"" +phoneNumber+ "\")");
        }
    }

    /**
     * Holds the numbers shown in the chooser. Both dialog listeners index into it, so it must stay
     * the list the dialog was built from.
     */
    private List<String> mPhonesNumber;
    private Dialog mSinglePhoneChoise;
    private JsResult mResult;

    /**
     * Builds a single-choice dialog with the first number preselected. The OK button sends
     * whichever index ChoiceOnClickListener last recorded, which is 0 if no row was tapped.
     */
    private void CreateSingleChoiseDialog(List<String> phones) {
        mPhonesNumber = phones;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择充值的电话号码：");
        ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
        CharSequence[] mItem = new CharSequence[mPhonesNumber.size()];
        for (int i = 0; i < mPhonesNumber.size(); i++) {
            mItem[i] = mPhonesNumber.get(i);
        }
        builder.setSingleChoiceItems(mItem, 0, choiceListener);
        DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int choiceWhich = choiceListener.getWhich();
                String phoneNumber = mPhonesNumber.get(choiceWhich);
                CallbackCantactRunnable runnable = new CallbackCantactRunnable();
                runnable.phoneNumber = phoneNumber;
                mHandler.post(runnable);
            }
        };
        builder.setPositiveButton("确定", btnListener);
        mSinglePhoneChoise = builder.create();
        mSinglePhoneChoise.show();
    }

    
    /**
     * Records the tapped index; on each tap it also sends that number to the page immediately and
     * closes the dialog.
     */
    private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int which = 0;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.which = which;
            String phoneNumber = mPhonesNumber.get(which);
            
			CallbackCantactRunnable runnable = new CallbackCantactRunnable();
			runnable.phoneNumber = phoneNumber;
			mHandler.post(runnable);
            dialog.dismiss();
        }

        public int getWhich() {
            return which;
        }

    }

    /**
     * Posts CallbackCantactRunnable instances; it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
