/*
 * Delivers Umeng custom pushes carrying a customer-service reply and checks where each reply ends
 * up. Setup enables push and routes deliveries to MyPushIntentService; push() takes the service
 * intent the SDK started and runs onHandleIntent on it directly. With the feedback screen not on
 * top the reply becomes a notification that opens the conversation, with it on top the reply goes
 * straight into the open list, and a payload without readable content is logged and dropped.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ListView;

import com.ralvavo.flowbox.service.MyPushIntentService;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Customer-service replies arriving by Umeng push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private TheApplication app;
    /**
     * Read by the tests to find or count posted notifications.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = TestSupport.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // as MainActivity.onCreate sets push up
        PushAgent.getInstance(app).enable();
        PushAgent.getInstance(app).setPushIntentServiceClass(MyPushIntentService.class);
    }

    private static String body(String custom) {
        // quote turns the custom text into a JSON string, so the service gets {"content":"x"} as
        // the string value of custom and parses it itself.
        return "{\"msg_id\":\"1\",\"display_type\":\"custom\",\"body\":{\"custom\":" + JSONObject.quote(custom) + "}}";
    }

    /** The push arrives: the SDK starts the service, which handles it. */
    private void push(String body) {
        // deliver returns false when the SDK does not accept the payload, failing the test before
        // any service is looked up.
        assertTrue(PushAgent.getInstance(app).deliver(body));
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built and its handler called directly, then the looper is idled so UI
        // updates it posted are done.
        Robolectric.buildService(MyPushIntentService.class, started).create().get().onHandleIntent(started);
        TestSupport.idle();
    }

    private static int rows(FeedbackFragmentActivity fb) {
        // Row count of the conversation list the feedback screen shows.
        return ((ListView) fb.findViewById(R.id.feedback_listview)).getAdapter().getCount();
    }

    @Test
    public void aReplyWhileTheCustomerServiceIsClosedPostsTheNotificationThatOpensIt() {
        // A user reply exists first, so the pushed reply becomes the second entry and the opened
        // screen shows two rows.
        new FeedbackAgent(app).getDefaultConversation().addUserReply("还没到账");
        // Baseline count, since clicked messages may already hold entries; the push must add
        // exactly one.
        int tracked = UTrack.getInstance(app).getClickedMessages().size();
        push(body("{\"content\":\"已为您补发\"}"));

        List<com.umeng.message.entity.UMessage> clicked = UTrack.getInstance(app).getClickedMessages();
        assertEquals(tracked + 1, clicked.size());
        assertEquals("{\"content\":\"已为您补发\"}", clicked.get(tracked).custom);
        // Looked up by the app_name resource id it is posted under, with the reply text as its
        // content.
        Notification n = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals("已为您补发", shadowOf(n).getContentText());
        List<Reply> replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        assertEquals(Reply.STATUS_SYNCED, replies.get(0).status);

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FeedbackFragmentActivity.class.getName(), open.getComponent().getClassName());
        FeedbackFragmentActivity fb = Robolectric.buildActivity(FeedbackFragmentActivity.class, open).setup().get();
        assertEquals(2, rows(fb));
        replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        assertEquals("已为您补发", replies.get(1).content);
        assertEquals(Reply.TYPE_DEV_REPLY, replies.get(1).type);
    }

    @Test
    public void aReplyWhileTheCustomerServiceIsOnTopGoesStraightIntoItsConversation() {
        FeedbackFragmentActivity fb = Robolectric.buildActivity(FeedbackFragmentActivity.class).setup().get();
        assertEquals(0, rows(fb));
        // getRunningTasks: Robolectric knows no tasks; Android gives the app's task with the screen on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, FeedbackFragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        push(body("{\"content\":\"请提供订单号\"}"));
        assertEquals(1, rows(fb));
        assertEquals("请提供订单号", new FeedbackAgent(app).getDefaultConversation().getReplyList().get(0).content);
        // No notification is posted when the reply goes straight into the open screen.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMalformedPushIsLoggedAndDropped() {
        push(body("not json"));
        push(body("{\"title\":\"no content\"}"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, new FeedbackAgent(app).getDefaultConversation().getReplyList().size());
        int errors = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyPushIntentService.class.getName()))
            if (item.type == Log.ERROR) errors++;
        assertEquals(2, errors);
    }
}
