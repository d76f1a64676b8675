/*
 * Exercises code-based sign-in against the stub server: requesting a code, the 60-second resend
 * countdown, registering with the code, local validation, a rejected code, an unreachable server
 * and a wifi-only network. Each test builds a fresh login activity and keeps its two fields and
 * two buttons. askCode types a number and taps the code button after checking that it is enabled.
 * A successful sign-in is seen through the values stored in yShared, the broadcasts sent and the
 * push alias.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.ralvavo.utils.CommonUtils;
import com.ralvavo.utils.yShared;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The login screen signs a phone in with the code the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private TheApplication app;
    private LoginFragmentActivity login;
    private EditText phone, code;
    private Button getCode, submit;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        phone = (EditText) login.findViewById(R.id.et_name);
        code = (EditText) login.findViewById(R.id.et_pwd);
        getCode = (Button) login.findViewById(R.id.btn_code);
        submit = (Button) login.findViewById(R.id.btn_login);
    }

    private void askCode(String tel) {
        phone.setText(tel);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
    }

    @Test
    public void aNewPhoneGetsACodeAndRegistersWithIt() {
        askCode("13912345678");
        // The countdown label starting at 60 appears once the code request has been sent. The
        // request log then holds a POST whose JSON body carries the phone number.
        assertTrue(TestSupport.idleUntil(() -> getCode.getText().toString().equals("(60)\u91cd\u65b0\u83b7\u53d6"), 5000));
        assertEquals("POST /api/getcode {\"tel\":\"13912345678\"}", ApiServer.requests("/api/").get(0));
        assertFalse(getCode.isEnabled());
        // The main looper's clock is advanced by hand. One second moves the count from 60 to 59.
        // Sixty more run the countdown out, which restores the plain label and enables the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(59)\u91cd\u65b0\u83b7\u53d6", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("\u91cd\u65b0\u83b7\u53d6", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // The stub server reports the code it issued for this phone, so the submitted code is the
        // correct one.
        code.setText(ApiServer.codeFor("13912345678"));
        submit.performClick();
        assertTrue(TestSupport.idleUntil(() -> login.isFinishing(), 5000));
        // Registration yields a uid above 1002. The stored password matches the one the server
        // holds for the phone.
        assertTrue(yShared.getInt("uid") > 1002);
        assertEquals("13912345678", yShared.getString("tel"));
        assertEquals(ApiServer.password("13912345678"), yShared.getString("psw"));
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        // Exactly two broadcasts are sent, in this order, and nothing else.
        assertEquals(List.of("_box_user_login_success", "_box_user_login_success2"), actions);
        assertEquals("13912345678", JPushInterface.getAlias(app));
        assertEquals(List.of(), ApiServer.plainRequests("/api/")); // code, registration and session over https only
    }

    @Test
    public void badPhoneOrCodeIsToldAndNothingIsSent() {
        // Each check runs before any request. An empty phone, an 11-digit number the app rejects,
        // a valid phone with no code, and a 3-digit code each produce their own toast.
        getCode.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", ShadowToast.getTextOfLatestToast());
        askCode("12345678901");
        assertEquals("\u624b\u673a\u53f7\u7801\u9519\u8bef", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        submit.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", ShadowToast.getTextOfLatestToast());
        code.setText("123");
        // Submit stays enabled with a short code, so the rejection comes from the click handler's
        // check, not from a disabled button.
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("\u9a8c\u8bc1\u7801\u65e0\u6548", ShadowToast.getTextOfLatestToast());
        // A condition that never holds just lets 300 ms of work run, so a late request would still
        // show up in the log, which must be empty.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(List.of(), ApiServer.requests("/"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        askCode("13800138000");
        // The test waits until the server has issued a code, so "000000" is judged against a real
        // one.
        assertTrue(TestSupport.idleUntil(() -> ApiServer.codeFor("13800138000") != null, 5000));
        code.setText("000000");
        submit.performClick();
        assertTrue(TestSupport.idleUntil(() -> "\u9a8c\u8bc1\u7801\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());
        // uid stays 0, so nothing about the user was stored.
        assertEquals(0, yShared.getInt("uid"));
    }

    @Test
    public void withTheServerDownItSaysNetError() throws Exception {
        // The server is stopped before the code is requested. finally starts it again, so later
        // tests find it running.
        ApiServer.stop();
        try {
            askCode("13800138000");
            String netError = app.getString(R.string.net_error);
            // The long wait leaves room for the connection attempt to fail before the net_error
            // toast appears.
            assertTrue(TestSupport.idleUntil(() -> netError.equals(ShadowToast.getTextOfLatestToast()), 20000));
        } finally {
            TestSupport.server();
        }
    }

    @Test
    public void aWifiOnlyPhoneGetsItsCode() {
        // With wifi only, mobilenet reports false, yet the code request still has to reach the
        // server.
        TestSupport.wifiOnly();
        assertFalse(CommonUtils.mobilenet(app));
        askCode("13912345678");
        assertTrue(TestSupport.idleUntil(() -> ApiServer.codeFor("13912345678") != null, 5000));
    }
}
