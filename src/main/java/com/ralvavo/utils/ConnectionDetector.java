package com.ralvavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionDetector {

	static public boolean CheckNetworkConn(Context context) {
		
		ConnectivityManager mConnManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		NetworkInfo.State wifi = mConnManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		
		// Either interface being CONNECTED counts as online. Otherwise a toast is shown, so call
		// this on the main thread. No mobile NetworkInfo (no mobile radio) counts as not connected.
		if ((mobile !=null && mobile.toString().equals("CONNECTED"))
			|| (wifi != null && wifi.toString().equals("CONNECTED")))
			return true;
		else {
			Toast.makeText(context,"网络连接不可用，请检测网络设置！",Toast.LENGTH_SHORT).show();
			return false;
		}

	}

}
