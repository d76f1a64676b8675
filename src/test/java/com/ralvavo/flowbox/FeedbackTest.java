/*
 * Drives the customer-service feedback screen under Robolectric, reached in one test from the main
 * activity's sliding menu and in the other from a web page's title-bar contact button. The first
 * test seeds a developer reply through FeedbackAgent's default conversation. It then checks that
 * the list shows that reply and that whitespace-only input is not sent. It also checks that a
 * typed message is appended, cleared from the input and stored as a synced user reply, and that
 * the back button finishes the screen. setUp gives each test the application and a running
 * ApiServer from TestSupport.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavo.datacenter.Preferences;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer-service screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private TheApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
    }

    /**
     * Builds the row at position i fresh from the adapter and reads the text of its second child,
     * so it assumes each row is a ViewGroup whose child at index 1 is the TextView holding the
     * message.
     */
    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString();
    }

    @Test
    public void theMenuOpensTheConversationWhereTheUserSendsWhatHeTypedAndTheBackButtonCloses() {
        // The reply is seeded before MainActivity is built, so the conversation already holds one
        // entry when the feedback list is first filled.
        new FeedbackAgent(app).getDefaultConversation().addDevReply("您好，有什么可以帮您？");
        Preferences.setIntroductionShowFlag(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().showMenu();
        main.findViewById(R.id.slidingmenu_onlinecustomservice_btn).performClick();
        // nextStarted waits up to 1000 ms for the intent the menu button started; the test then
        // builds that activity itself from the same intent, since Robolectric only records started
        // activities.
        Intent next = TestSupport.nextStarted(1000);
        assertEquals(FeedbackFragmentActivity.class.getName(), next.getComponent().getClassName());

        FeedbackFragmentActivity fb = Robolectric.buildActivity(FeedbackFragmentActivity.class, next).setup().get();
        ListView list = (ListView) fb.findViewById(R.id.feedback_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("您好，有什么可以帮您？", row(list, 0));

        EditText input = (EditText) fb.findViewById(R.id.feedback_content_et);
        // Two spaces count as nothing to send: after the click the list still has one row.
        input.setText("  ");
        fb.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());

        input.setText("流量没到账");
        fb.findViewById(R.id.feedback_send_btn).performClick();
        // A real send empties the input and adds the message at index 1, and the stored reply at
        // that index is a user reply already in synced status.
        assertEquals("", input.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("流量没到账", row(list, 1));
        List<Reply> replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        assertEquals(Reply.TYPE_USER_REPLY, replies.get(1).type);
        assertEquals(Reply.STATUS_SYNCED, replies.get(1).status);

        assertFalse(fb.isFinishing());
        fb.findViewById(R.id.ebaotong_titlebar_back_btn).performClick();
        assertTrue(fb.isFinishing());
    }

    @Test
    public void aWebPageContactButtonOpensTheCustomerService() {
        // The page's settings travel as a JSON string in the parameter extra; with contact set to
        // 1 the title bar's contact button must be visible.
        Intent intent = new Intent().putExtra("parameter",
                "{\"title\":\"t\",\"url\":\"http://www.flowbox.example/baotong/box/o\",\"contact\":1}");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        View contact = page.findViewById(R.id.ebaotong_titlebar_contact_btn);
        assertEquals(View.VISIBLE, contact.getVisibility());
        contact.performClick();
        assertEquals(FeedbackFragmentActivity.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
    }
}
