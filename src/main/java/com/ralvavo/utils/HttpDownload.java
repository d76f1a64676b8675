/*
 * Fetches a URL with a GET through the app-wide Volley queue and hands the body as a String to a
 * caller-supplied listener. Each download call builds one StringRequest, whose parser decodes the
 * bytes and keeps the response's cache headers, and adds it to the shared queue. Success calls
 * onCompleted with the original URL; failure calls onError.
 */
package com.ralvavo.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ralvavo.flowbox.TheApplication;

import java.io.UnsupportedEncodingException;

public class HttpDownload {
	private Context mContext;
	private RequestQueue mRequestQueue;
	
	public HttpDownload(Context inContext){
		mContext = inContext;
		// The queue is read from TheApplication once, at construction, so that field must be set
		// before any HttpDownload is created.
		mRequestQueue = TheApplication.mQueue;
	}
	
	public  void download(String url, OnDownloadStatusListener onDownloadStatusListener){

		

		// A null or empty URL returns without calling either listener method.
		if (url == null || url.equals(""))
			return;
		
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {

				
				if (onDownloadStatusListener!=null)
					onDownloadStatusListener.onCompleted(url,data); 
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (onDownloadStatusListener!=null)
					onDownloadStatusListener.onError(); 
			}
		};

		StringRequest jsObjRequest = new StringRequest(Request.Method.GET,
				url, listener, errorListener) {
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {

				Response<String> response1;
        
				try {

					// The body is decoded as UTF-8, whatever charset the response headers declare.
					String jsonString = new String(response.data, "UTF-8");
					response1 = Response.success(jsonString,HttpHeaderParser.parseCacheHeaders(response));
			
				} catch (UnsupportedEncodingException e) {
					 response1 = Response.error(new ParseError(e));
				}catch(Exception je){
					je.toString();
					response1 = Response.error(new ParseError(je));
				}
				return response1 ;	
					
			}
		};

		mRequestQueue.add(jsObjRequest);
	}




	
	public interface OnDownloadStatusListener{
		public void onCompleted(String url,String data);
		public void onError();
	}

	
}
