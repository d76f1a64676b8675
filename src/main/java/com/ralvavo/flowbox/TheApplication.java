/*
 * A process-wide object that sets up shared services when the app starts. It creates a static
 * Volley request queue, a local broadcast manager and the pay observables, starts the push and
 * feedback SDKs, records the first-launch time and caches the push registration ID in preferences.
 * It also holds the session-cookie string in a static field. Storing a cookie that carries a
 * session marker, while a user id is saved, triggers a silent re-login with the stored phone and
 * password. The result goes out as app-wide broadcasts named by MainActivity's action constants.
 * onCreate must run first, because it initialises the yShared store that login reads.
 */
package com.ralvavo.flowbox;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.fb.push.FeedbackPush;
import com.ralvavo.Observable.BaseObservable;
import com.ralvavo.common.wxpay.WxPayObservable;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.network.Http_BoxUser;
import com.ralvavo.network.ResponseHttpStatusHandler;
import com.ralvavo.utils.yShared;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class TheApplication extends Application implements Observer{
    private static final String LOG_TAG = "TheApplication";
    private WxPayObservable mWxPayObservable;
    protected BaseObservable mPaySuccessObservable;
    /**
     * Static so any class can reach the queue without a context; it is null until onCreate assigns
     * it.
     */
    public static RequestQueue mQueue;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isRecordDetailEvent = false;

    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    /**
     * Returns "" until set_jsessionid accepts a value.
     */
    public static String get_jsessionid() {
        return _jsessionid;
    }

    public void set_jsessionid(String _jsessionid) {
        // Only strings holding the marker in upper or lower case are kept. For example,
        // "JSESSIONID=abc" replaces the stored value, while "abc" is ignored and the previous
        // value stays.
        if( _jsessionid.contains("JSESSIONID") || _jsessionid.contains("jsessionid")){
            TheApplication._jsessionid = _jsessionid;
            // A positive stored uid means a user was logged in, so a new session cookie leads to
            // logging that user in again.
            if(yShared.getInt("uid") >0) {
                login();
            }
        }
    }

    private static String _jsessionid= "";

    /**
     * Reads the saved phone number and password and logs in through Http_BoxUser. The outcome is
     * sent with sendBroadcast, a global broadcast, not through localBroadcastManager.
     */
    public void login(){
        String name = yShared.getString("tel");
        String pwd = yShared.getString("psw");

        Http_BoxUser box = new Http_BoxUser(this, new ResponseHttpStatusHandler() {
            @Override
            public void onSuccess_For_Http(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A nonzero result means the server refused the login. The code marks the user
                    // as logged out (uid -1, password cleared), clears the push alias, then
                    // broadcasts a logout.
                    if (0 != result.getInt("result")) {
                        yShared.set("uid", -1);
                        yShared.set("psw", "");
                        JPushInterface.setAlias(getApplicationContext(), "flowbox", null);
                        TheApplication.this.sendBroadcast(new Intent(MainActivity.ACTION_USER_LOGOUT));
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        // On success only the uid from the data object is stored; the phone and
                        // password stay as they were.
                        yShared.set("uid", data.getInt("uid"));

                            Intent intent =new Intent(MainActivity.ACTION_USER_LOGIN_SUCCESS2);
                            TheApplication.this.sendBroadcast(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that isn't the expected JSON is treated as a failed login.
                    TheApplication.this.sendBroadcast(new Intent(MainActivity.ACTION_USER_LOGIN_FAIL2));
                }
            }

            @Override
            public void onFailure_For_Http(String response) {
                // A transport failure shows a toast as well as broadcasting the same failure
                // action as a parse error.
                Toast.makeText(TheApplication.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainActivity.ACTION_USER_LOGIN_FAIL2);
                TheApplication.this.sendBroadcast(intent);
            }

            @Override
            public void onFinish_For_Http() {

            }
        });


        // If either credential is missing, no request is made and no broadcast of any kind is
        // sent.
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(pwd)
                ) {
            String mRegistrationID = Preferences.getRegistrationID(this);
            box.login(name, pwd, mRegistrationID);
        }
    }


    public WxPayObservable getmWxPayObservable() {
        return mWxPayObservable;
    }

    public void setmWxPayObservable(WxPayObservable mWxPayObservable) {
        this.mWxPayObservable = mWxPayObservable;
    }

    public BaseObservable getmPaySuccessObservable() {
        return mPaySuccessObservable;
    }

    @Override
	public void onCreate()
	{
		super.onCreate();
        Log.d(LOG_TAG, "TheApplication:onCreate");
        mPaySuccessObservable = new BaseObservable();
        mPaySuccessObservable.setTag("mPaySuccessObservable");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        mQueue = Volley.newRequestQueue(this);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        FeedbackPush.getInstance(this).init(false);
        mWxPayObservable = new WxPayObservable();
        // Zero means no setup time was ever stored, so the first launch records it once;
        // JsToAndroid.setuptime later passes it to the page.
        if(0 == Preferences.getSetupDate(this)) {
            Date date = new Date();
            Preferences.setSetupDate(this, date.getTime());
        }

        // Must come before anything reads yShared, including set_jsessionid and login.
        yShared.init(this);
        String mRegistrationID = JPushInterface.getRegistrationID(this);
        Preferences.setRegistrationID(this, mRegistrationID);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Observable only notifies after setChanged, so the two calls must stay in this order; without
     * setChanged, notifyObservers does nothing.
     */
    public class TheObservable extends Observable {
        public void observableChange() {
            setChanged();
            notifyObservers();
        }
    }


    public boolean isRecordDetailEvent() {
        return isRecordDetailEvent;
    }

    public void setRecordDetailEvent(boolean isRecordDetailEvent) {
        this.isRecordDetailEvent = isRecordDetailEvent;
    }

    @Override
    public void onTerminate()
	{
		super.onTerminate();
	}

}
