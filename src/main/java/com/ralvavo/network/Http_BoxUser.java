/*
 * Sends the account requests: SMS code, registration, login, logout, bean balance and coupon
 * count. Each method goes through the one SimpleAsyncHttpResponseHandler2 owned by the instance,
 * whose progressing flag lets only one request run at a time; a call made while a request is in
 * flight is dropped without notice. The flag is set before sending and cleared by the handler's
 * onFinish, or here if building or sending throws. Results reach the ResponseHttpStatusInterface
 * given to the constructor, and every request goes through the static client shared with the other
 * wrappers.
 */
package com.ralvavo.network;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralvavo.utils.CommonUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 *类名称：Http_BoxUser
 *类描述： 用户的获取验证码，注册，登陆，注销，我的宝豆，我的优惠劵数量。
 */
public class Http_BoxUser extends BaseNetwork {

    /**
     * Shared by all six methods, so its flag serializes them: a login started while a logout is
     * running is ignored.
     */
    private SimpleAsyncHttpResponseHandler2 responseHandler ;

    public Http_BoxUser(Context context,
                        ResponseHttpStatusInterface httpStatusHandler) {
        super(context, httpStatusHandler);
        responseHandler = new SimpleAsyncHttpResponseHandler2(mHttpStatusHandler);
    }

    //获取短信验证码
    public void getcode(String tel) {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.URL_GETCODE;
            try {
                JSONObject params = new JSONObject();
                params.put("tel", tel);
                // Unlike the other methods, which send form or query parameters, the SMS request
                // posts a JSON object with a single tel key as the body.
                StringEntity se = new StringEntity(params.toString());
                // Clears any Cookie header and basic-auth credentials left on the shared client by
                // earlier requests before sending.
                mHttpClient.removeHeader("Cookie");
                mHttpClient.clearBasicAuth();
                mHttpClient.post(mContext, url, se, "application/json", responseHandler);
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }

    //注册
    public void regist(String tel, String code, String RegistrationID) {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.URL_REGIST;
            try {
                RequestParams params = new RequestParams();
                params.put("phone", tel);
                params.put("code", code);
                params.put("registrationid", RegistrationID);
                String channel = CommonUtils.getChannel(mContext);
                params.put("channel", channel);
                mHttpClient.get(url, params, responseHandler);
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }

    //登陆
    public void login(String name, String pwd, String RegistrationID) {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.URL_LOGIN;
            try {
                RequestParams params = new RequestParams();
                params.put("phone", name);
                params.put("pwd", pwd);
                params.put("registrationid", RegistrationID);
                mHttpClient.removeHeader("Cookie");
                mHttpClient.clearBasicAuth();
                //cookie
                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                mHttpClient.setCookieStore(myCookieStore);
                // MyAsyncHttpClient.post returns null without sending when the device reports no
                // connection; since no handler callback then runs, onFinish cannot clear the flag.
                if (mHttpClient.post(mContext, url, params, responseHandler) == null) {
                    responseHandler.setProgressing(false); // not sent (no network): a later login may try again
                }
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }

    //注销
    public void logout() {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.URL_LOGOUT;
            try {
                // Logout, the bean balance and the coupon count send empty parameter sets; the
                // only per-user data they carry is the session cookie that MyAsyncHttpClient.get
                // adds.
                RequestParams params = new RequestParams();
                mHttpClient.get(url, params, responseHandler);
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }

    //我的宝豆
    public void mybeans() {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.URL_MY_BEAN;
            try {
                RequestParams params = new RequestParams();
                mHttpClient.get(url, params, responseHandler);
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }

    //我的优惠劵数量
    public void myFlowCoupon() {
        if (!responseHandler.isProgressing()) {
            responseHandler.setProgressing(true);
            String url = ApiUrl.COUPON_COUNT_URL;
            try {
                RequestParams params = new RequestParams();
                mHttpClient.get(url, params, responseHandler);
            } catch (Exception e) {
                responseHandler.setProgressing(false);
            }
        }
    }
}
