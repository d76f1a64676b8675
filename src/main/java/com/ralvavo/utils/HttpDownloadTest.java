/*
 * Issues one GET of a fixed JSON URL through HttpDownload, with a listener whose two callbacks do
 * nothing.
 */
package com.ralvavo.utils;

import android.content.Context;

public class HttpDownloadTest {
	
	
	public void Test(Context context){
		HttpDownload httpDownload = new HttpDownload(context);
		httpDownload.download("http://www.flowbox.example/baotong/resources/10086/json/bj_mobilevv2.json",new OnDownloadStatusListenerImpl());
		
	}
	
	
	public class OnDownloadStatusListenerImpl implements HttpDownload.OnDownloadStatusListener{
		@Override
		public void onCompleted(String url,String data){
			
		}

		@Override
		public void onError() {
		}
		
	} 
}
