/*
 * Tells the server an order was left unpaid by sending its buyorderid as a GET parameter to the
 * order-fail address. The instance's single handler drops repeat calls while a request is pending,
 * and an exception while sending only clears that flag, with no callback to the status handler.
 */
package com.ralvavo.network;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 *类名称：Http_PayError
 *类描述： 流量卡进入付款页面以后用户没有付款，取消订单
 */
public class Http_PayError extends BaseNetwork {
    private final static String LOG_TAG="Http_PayError";

    private SimpleAsyncHttpResponseHandler2 mAsyncHttpResponseHandler ;


    public Http_PayError(Context context, ResponseHttpStatusInterface httpStatusHandler) {
        super(context, httpStatusHandler);
        mAsyncHttpResponseHandler = new SimpleAsyncHttpResponseHandler2(mHttpStatusHandler);
    }

    /**
     * 用于告知服务器订单未支付
     */
    public void payError(final String buyorderid){
        if(!mAsyncHttpResponseHandler.isProgressing()){
            mAsyncHttpResponseHandler.setProgressing(true);
            String url = ApiUrl.PAY_ERROR_STOP;
            try {
                RequestParams params = new RequestParams();
                params.put("buyorderid",buyorderid);
                mHttpClient.get(url, params, mAsyncHttpResponseHandler);
            } catch(Exception e) {
                mAsyncHttpResponseHandler.setProgressing(false);
            }
        }
    }
}
