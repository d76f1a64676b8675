/*
 * Handles push messages that carry customer-service replies to user feedback. For each message it
 * parses the JSON body, reports it to the tracker and reads "content" from the nested custom JSON.
 * If the feedback screen is in front, the text is broadcast to that screen so it can update in
 * place. Otherwise a notification that opens the feedback screen is posted and the feedback
 * conversation is synced. Any parse or runtime error is logged and the message is dropped.
 */
package com.ralvavo.flowbox.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.ralvavo.flowbox.FeedbackFragmentActivity;
import com.ralvavo.flowbox.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            
            String message = intent.getStringExtra("body");
            // The body extra is JSON, and its custom field is a second JSON string that must hold
            // a "content" key; if either is missing, the code jumps to the catch block.
            UMessage msg = new UMessage(new JSONObject(message));
            UTrack.getInstance(context).trackMsgClick(msg);

            Log.d(TAG, "custom=====" + msg.custom);
            JSONObject json = new JSONObject(msg.custom);
            String content = json.getString("content");
            
            if(isTopActivity(FeedbackFragmentActivity.class.getName())){
            	Intent i = new Intent(FeedbackFragmentActivity.ACTION_RECEIVER_DEV_REPLY);
            	i.putExtra("content", content);
            	sendBroadcast(i);
            }else{
            	showNotification(json);
            	
            	FeedbackAgent fb = new FeedbackAgent(context);
            	fb.getDefaultConversation();
            	SyncListener listener = new SyncListener(){
					@Override
					public void onSendUserReply(List<Reply> arg0) {}
					@Override
					public void onReceiveDevReply(List<Reply> arg0) {}
            	};
            	// The listener ignores both callbacks, so this only starts the conversation sync.
            	fb.getDefaultConversation().sync(listener);    
            }           
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e));
        }
    }
    /**
     * getRunningTasks(1) returns at most the top task; the check compares that task's top activity
     * class name with the given name.
     */
    protected boolean isTopActivity(String _className){
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			System.out.println("-------包名-----------"+tasksInfo.get(0).topActivity.getClassName());
			System.out.println(_className);
			if(tasksInfo.get(0).topActivity.getClassName().equals(_className)){
				return true;
			}
		}
		return false;
	}
    private void showNotification(JSONObject json) throws JSONException {
    	
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        // The notification title is the app name with a fixed suffix added.
        String apName = getResources().getString(R.string.app_name)+"--客服回复";
        Notification notification = new Notification(R.drawable.ic_launcher,
        		apName, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        Intent notificationIntent = new Intent(this,FeedbackFragmentActivity.class);
        // A time-based action makes each intent distinct, so FLAG_UPDATE_CURRENT does not merge it
        // into an earlier notification's PendingIntent; the whole message JSON travels as the
        // "msg" extra.
        notificationIntent.setAction(System.currentTimeMillis() + "");
        notificationIntent.putExtra("msg", json.toString());
        PendingIntent contentItent = PendingIntent.getActivity(this, 0,
               notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this, apName,
                json.getString("content"), contentItent);
        // The id is a constant resource id, so each new reply replaces the previous notification
        // rather than adding another.
        notificationManager.notify(R.string.app_name, notification);
    }
}
