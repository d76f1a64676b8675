/*
 * Reports a completed share by sending the discount code as a GET parameter to the share-count
 * address. As in the other wrappers, the instance's single handler drops calls made while a
 * request is pending, and an exception while sending clears the flag without notifying the status
 * handler.
 */
package com.ralvavo.network;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 *类名称：Http_ShareSuccess
 *类描述：分享成功之后上传的接口
 */
public class Http_ShareSuccess extends BaseNetwork {
    private final static String LOG_TAG="Http_ShareSuccess";

    private SimpleAsyncHttpResponseHandler2 mAsyncHttpResponseHandler ;


    public Http_ShareSuccess(Context context, ResponseHttpStatusInterface httpStatusHandler) {
        super(context, httpStatusHandler);
        mAsyncHttpResponseHandler = new SimpleAsyncHttpResponseHandler2(mHttpStatusHandler);
    }

    /**
     *上传分享成功结果信息
     */
    public void upload(final String discountcode){
        if(!mAsyncHttpResponseHandler.isProgressing()){
            mAsyncHttpResponseHandler.setProgressing(true);
            String url = ApiUrl.SHARE_SUCCESS_URL;
            try {
                RequestParams params = new RequestParams();
                params.put("discountcode",discountcode);
                mHttpClient.get(url, params, mAsyncHttpResponseHandler);
            } catch(Exception e) {
                mAsyncHttpResponseHandler.setProgressing(false);
            }
        }
    }
}
