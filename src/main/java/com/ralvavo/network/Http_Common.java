/*
 * Sends an arbitrary request described by a URL, a method name and a JSON string, through one
 * SimpleAsyncHttpResponseHandler2 that allows a single request at a time. Unlike the other
 * wrappers, any failure before sending is reported to the status handler as onFailure_For_Http
 * with an empty string.
 */
package com.ralvavo.network;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 *类名称：Http_Common
 *类描述：通用请求，按类型发送get或post
 */
public class Http_Common extends BaseNetwork {
    private final static String LOG_TAG="Http_ShareSuccess";

    private SimpleAsyncHttpResponseHandler2 mAsyncHttpResponseHandler ;


    public Http_Common(Context context, ResponseHttpStatusInterface httpStatusHandler) {
        super(context, httpStatusHandler);
        mAsyncHttpResponseHandler = new SimpleAsyncHttpResponseHandler2(mHttpStatusHandler);
    }

    /**
     *自定义ajax
     */
    public void ajax(final Context context,String url,String type,String data_json_string){
        if(!mAsyncHttpResponseHandler.isProgressing()){
            mAsyncHttpResponseHandler.setProgressing(true);
            try {
                RequestParams params = new RequestParams();
                // Invalid JSON throws here and lands in the catch below, so the caller hears a
                // failure instead of nothing.
                JSONObject jsonObject=new JSONObject(data_json_string);
                Iterator keys=jsonObject.keys();
                while(keys.hasNext()){
                    String key=keys.next().toString();
                    Object value=jsonObject.get(key);
                    params.put(key,value);
                }
                // The type must be exactly "get" or "post", case-sensitive; get sends the copied
                // parameters in the query, while post leaves them unused and sends the parsed
                // JSON, serialized again, as the body.
                if(type.equals("get")){
                    mHttpClient.get(url, params, mAsyncHttpResponseHandler);
                }else if(type.equals("post")){
                    StringEntity se = new StringEntity(jsonObject.toString());
                    mHttpClient.post(mContext, url, se, "application/json", mAsyncHttpResponseHandler);
                }else{
                    throw new IllegalArgumentException("type: " + type);
                }
            } catch(Exception e) {
                mAsyncHttpResponseHandler.setProgressing(false);
                ResponseHttpStatusInterface httpStatusHandler=mAsyncHttpResponseHandler.getmHttpStatusHandler();
                if(httpStatusHandler!=null){
                    httpStatusHandler.onFailure_For_Http("");
                }
            }
        }
    }
}
