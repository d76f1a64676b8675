/*
 * Hosts a script-enabled web view with a progress bar, a loading view and an error view, and
 * switches which one is shown as pages load. On an error the web client sets a flag and posts to a
 * handler that shows the error view. At 100 percent the chrome client shows the error view if that
 * flag is set, clearing it, or otherwise shows the page. Tapping the error view reinstalls both
 * clients and reloads the stored url, and script alerts and confirms are answered with dialogs.
 */
package com.ralvavo.common.jswebview;

import android.app.AlertDialog;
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
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dialog.DialogHelper;
import com.quarevex.BaseFragment;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonUtils;

import java.util.Observable;
import java.util.Observer;

public class WebViewFragment extends BaseFragment implements Observer {
    private static final String LOG_TAG = "HotDogServerFragment";


    private View mMainView = null;
    private JsWebView jsWebView = null;


    private String url;//这个页面传过来的url

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    private TelephoneBoxHttpError telephoneBoxHttpError = null;
    private TelephoneBoxHttpLoading telephoneBoxHttpLoading = null;
    /**
     * Set by a load error and read when progress reaches 100, so the error view stays even though
     * that callback still reports a finished load.
     */
    private boolean isError = false;

    public JsWebView getJsWebView() {
        return jsWebView;
    }

    public void setJsWebView(JsWebView jsWebView) {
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

    private JsResult mResult;
    private ProgressBar mProgressBar;

    AlertDialog.Builder mbuilderForAlert;


    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }


    /**
     * Bound to the looper of the thread that creates the fragment; message code 0 shows the error
     * view and other codes are ignored.
     */
    protected Handler webViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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

    private View.OnClickListener onHttpErrorFrameLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handle_url_error_onclicklistener(true);
        }
    };

    /**
     * Unlike showErrorUi, this also sets the error flag, so a later progress callback reaching 100
     * keeps the error view instead of showing the page.
     */
    public void setLoadingError() {
        isError = true;
        jsWebView.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setVisibility(View.VISIBLE);
        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
    }


    @Override
    public void update(Observable observable, Object data) {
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

    /**
     * Returns the text after the last slash: a/detail/42 gives 42, a/b/ gives an empty string, and
     * a URL with no slash comes back whole because lastIndexOf gives -1. A null URL throws inside
     * the try and also gives an empty string.
     */
    public static String getLastIndex(String url) {
        try{
            if(url.equals("")){
                return "";
            }else{
                int pos = url.lastIndexOf("/");
                return url.substring(pos+1,url.length());
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    final class JsWebViewWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                // The flag is set first so the progress callback at 100 also ends on the error
                // view; the view switch itself goes through the handler.
                isError = true;
                view.stopLoading();
                view.clearView();
                Message msg = webViewHandler.obtainMessage();
                msg.what = 0;
                webViewHandler.sendMessage(msg);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                final TheApplication theApp = (TheApplication)getActivity().getApplication();
                // The application-wide flag limits this event to the first detail URL seen, and
                // the last path segment is sent as the id to both analytics services under a
                // channel-specific name.
                if(!theApp.isRecordDetailEvent() && url.contains("goodsflow/detail")){
                    theApp.setRecordDetailEvent(true);
                    String channel = CommonUtils.getChannel(getActivity());
                    String id =  getLastIndex(url);
                    StatService.trackCustomEvent(getActivity(), "flow_detail_"+channel, "flow_detail"+id);
                    MobclickAgent.onEvent(getActivity(),"flow_detail_"+channel,"flow_detail"+id);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // A failure in the tracking above is printed and does not prevent this decision.
            boolean bRet = HandleShouldOverrideUrlLoading(view,url);
            return bRet;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            try{
                String title = view.getTitle();
                setTitle(title);
                // Passes the finish on to the view, so an asset page opened through
                // loadAssetHtmlFile gets its wave() call.
                jsWebView.onPageFinished(url);
                // Only URLs containing box/index have their cookies copied into the application's
                // session value, which NormalWebView uses when no cookies are passed; a null or
                // empty cookie string is not stored.
                if(url.contains("box/index")){
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if(CookieStr!=null&& !CookieStr.equals("")){
                        final TheApplication theApp = (TheApplication) getActivity().getApplication();
                        theApp.set_jsessionid(CookieStr);
                    }
                }
            }catch(Exception e){
            }
        }
    }


    /**
     * Left empty; both clients call it with each page title, so a subclass overriding it receives
     * the titles.
     */
    public void  setTitle(String strTitle){

    }

    final class JsWebViewWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                mProgressBar.setProgress(newProgress);
                // Progress 100 ends a load whether it succeeded or failed; the error flag decides
                // which view is shown and is cleared so the next load starts clean.
                if(newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if(isError) {
                        isError = false;
                        jsWebView.setVisibility(View.INVISIBLE);
                        telephoneBoxHttpError.setVisibility(View.VISIBLE);
                        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
                    } else{
                        jsWebView.setVisibility(View.VISIBLE);
                        telephoneBoxHttpError.setVisibility(View.INVISIBLE);
                        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                // The alert has an empty title and is confirmed at once, so the page script
                // resumes without waiting for the dialog to close.
                DialogHelper.showOkDialog(getActivity(), "", message, null);
                result.confirm();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
            boolean bRet = false;
            // When the activity is missing or finishing, or the fragment is not added, false lets
            // the web view apply its own confirm handling.
            if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message);
                    // The negative-position button carries the OK label and confirms, while the
                    // positive-position one carries Cancel and cancels; the dialog cannot be
                    // dismissed any other way.
                    builder.setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
                    builder.setPositiveButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                bRet = true;
            }

            return bRet;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            try {
                super.onReceivedTitle(view, title);


                setTitle(title);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the error view without setting the error flag, so a later progress callback reaching
     * 100 can still replace it with the page.
     */
    protected void showErrorUi(){
        jsWebView.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setVisibility(View.VISIBLE);
        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the loading view and installs fresh clients before reloading the stored url with an
     * empty cookies argument; passing false refreshes views and clients without loading. The error
     * flag is cleared first, so the coming progress callback shows the page unless a new error
     * arrives.
     */
    public void handle_url_error_onclicklistener(boolean isLoadUrl) {
        isError = false;
        jsWebView.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setVisibility(View.INVISIBLE);
        telephoneBoxHttpLoading.setVisibility(View.VISIBLE);

        jsWebView.setWebViewClient(null);
        jsWebView.setWebChromeClient(null);

        jsWebView.setWebViewClient(new JsWebViewWebViewClient());
        jsWebView.setWebChromeClient(new JsWebViewWebChromeClient());

        if(isLoadUrl) {
            jsWebView.loadHtmlFile(this.url, "");
        }
    }

    /**
     * Returning true tells the web view that the host handled the link, so clicked links do not
     * navigate inside the view unless a subclass overrides this.
     */
    public boolean HandleShouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must hold the web view, error view, loading view and progress bar under these
        // ids and types, because each is cast and used without a null check.
        mMainView = inflater.inflate(R.layout.accesspoint_common_webview, container, false);

        jsWebView = (JsWebView) mMainView.findViewById(R.id.webView);
        jsWebView.setVisibility(View.VISIBLE);
        telephoneBoxHttpError = (TelephoneBoxHttpError) mMainView.findViewById(R.id.telephone_box_http_error);
        telephoneBoxHttpError.setVisibility(View.INVISIBLE);
        telephoneBoxHttpError.setOnClickListener(onHttpErrorFrameLayoutClickListener);

        telephoneBoxHttpLoading = (TelephoneBoxHttpLoading) mMainView.findViewById(R.id.telephone_box_http_loading);
        // Both overlay views start hidden, and in this class only the retry path shows the loading
        // view.
        telephoneBoxHttpLoading.setVisibility(View.INVISIBLE);

        mProgressBar = (ProgressBar) mMainView.findViewById(R.id.progressBarForWebViewLoading);

        jsWebView.setWebViewClient(new JsWebViewWebViewClient());
        jsWebView.setWebChromeClient(new JsWebViewWebChromeClient());
                jsWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                                // Downloads are passed to any app that can view the URL; if there
                                // is none, the exception is printed and nothing else happens.
                                Uri uri = Uri.parse(url);
                                Intent   intent = new Intent(Intent.ACTION_VIEW,   uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
        });

        return mMainView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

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
