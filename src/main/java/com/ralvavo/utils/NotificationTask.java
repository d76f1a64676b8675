/*
 * Shows a system notification for a received push, after recording the push. NotificationPrompt
 * serializes the PushData to JSON with ParseJson and appends it to the JPushContentHelper
 * database. It then builds a notification whose tap opens the push link through the ACTION_VIEW
 * PendingIntent from getDefalutIntent.
 */
package com.ralvavo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ralvavo.datacenter.ParseJson;
import com.ralvavo.datacenter.bean.PushData;
import com.ralvavo.flowbox.R;

public class NotificationTask {
	/**
	 * Every notification uses this one id, so a new push replaces the one still shown instead of
	 * stacking.
	 */
	private  final static int NOTIFY = 0x1001;
	private NotificationManager notifier = null;
	private Context mContext;

	public NotificationTask(Context context){
		mContext = context;
		notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
    public PendingIntent getDefalutIntent(int flags, String url){


    	
    	// A null link makes Uri.parse throw. NotificationPrompt's catch then drops the
    	// notification, but the push has already been stored.
    	Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PendingIntent pendingIntent= PendingIntent.getActivity(mContext, 1, intent, flags);
        return pendingIntent;

           
        } 
    
    public void NotificationPrompt(PushData pushData){
    	
    	if (pushData != null){
    	
    	try{
    	/**
    	 * 保存推送记录至数据库
    	 */
    	JPushContentHelper.JPushContentDatabase jpcDatabase =  
    			JPushContentHelper.jpcDbInstance(mContext);
    	String pushJSON = ParseJson.toPushData(pushData);
    	jpcDatabase.add(pushJSON);
    	jpcDatabase.close();
    	
    	
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mContext);
		
		
		mBuilder.setContentTitle(pushData.getTitle())
		        .setContentText(pushData.getContent())
		        .setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT, pushData.getLink()))
		        .setTicker("通知来啦")
		        .setWhen(System.currentTimeMillis())
		        .setAutoCancel(true)
		        .setOngoing(false)
		        .setDefaults(Notification.DEFAULT_ALL)
		        .setSmallIcon(R.drawable.ic_launcher);
		
		notifier.notify(NOTIFY, mBuilder.getNotification());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	}
    }
    
    public void CancelNotificationPrompt(){
		// cancelAll removes every notification this app posted, not only NOTIFY.
		if (notifier != null)
			notifier.cancelAll();
	}
    
    
}
