/*
 * Wraps the asynchronous client so that GETs sent through get(url, params, handler) and posts with
 * an entity carry the session id from TheApplication as the Cookie header, and so that such a post
 * refuses to send when the device is offline.
 */
package com.ralvavo.network;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ralvavo.flowbox.R;
import com.ralvavo.flowbox.TheApplication;
import com.ralvavo.utils.CommonUtils;

import org.apache.http.HttpEntity;

public class MyAsyncHttpClient extends AsyncHttpClient{

	    @Override
        public RequestHandle post(final Context context, String url, HttpEntity entity, final String contentType, final ResponseHandlerInterface responseHandler) {
            // When offline it shows a short toast and returns null instead of a handle; no handler
            // callback runs, so callers must reset their own busy flags.
            if( ! CommonUtils.netIsConnected(context)){
                Toast.makeText(context, R.string.net_broken, Toast.LENGTH_SHORT).show();
                return null;
            }
            String jsessionid = TheApplication.get_jsessionid();
            // Removing first keeps a single Cookie header instead of piling one up per request.
            this.removeHeader("Cookie");
            this.addHeader("Cookie", jsessionid);
            return super.post(context, url, entity, contentType, responseHandler);
        }

	    @Override
        public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
	        String jsessionid = TheApplication.get_jsessionid();
	        this.removeHeader("Cookie");
	        this.addHeader("Cookie", jsessionid);
            return super.get(url, params, responseHandler);
        }
	

	
}
