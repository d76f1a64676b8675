/*
 * Checks that once the app holds a web session id, the phone and password stored in yShared are
 * posted to /api/login under that session. The id comes either from the cookie set for the main
 * page, picked up when onPageFinished runs, or from set_jsessionid directly. A successful login
 * broadcasts _box_user_login_success2 and a refused one signs the account out.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.quarevex.BuyFlowFragment;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.yShared;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** A stored account signs in again on the session the web pages hand over. */
@RunWith(RobolectricTestRunner.class)
public class ReLoginTest {
    private TheApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        // Turned off so MainActivity starts on its main pages.
        Preferences.setIntroductionShowFlag(app, false);
    }

    private void storeAccount(String psw) {
        // The stored account the sign-in reads: uid 1001, tel sent as phone and psw sent as pwd.
        yShared.set("uid", 1001);
        yShared.set("tel", "13800138000");
        yShared.set("psw", psw);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    @Test
    public void theMainPagesSessionCookieSignsTheStoredAccountInAgain() {
        storeAccount("k7m2p9qa");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        WebView page = ((BuyFlowFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getJsWebView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The cookie is set for the exact url the page loaded, then onPageFinished is called as
        // the WebView would, which hands the cookie over as the session id.
        CookieManager.getInstance().setCookie(url, "JSESSIONID=page42");
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        assertEquals("JSESSIONID=page42", TheApplication.get_jsessionid());
        assertTrue(TestSupport.idleUntil(() -> broadcasts().contains("_box_user_login_success2"), 5000));
        String sent = ApiServer.requests("/api/login").get(0);
        assertTrue(sent, sent.contains("phone=13800138000") && sent.contains("pwd=k7m2p9qa"));
        // ApiServer ties session page42 to the phone, showing the login ran on the handed-over
        // session.
        assertEquals("13800138000", ApiServer.sessionPhone("page42"));
        assertEquals(1001, yShared.getInt("uid"));
    }

    @Test
    public void withoutAStoredAccountNothingIsSentAndARefusedOneIsSignedOut() {
        app.set_jsessionid("JSESSIONID=page43");
        // The condition never holds, so this only idles for the bound, giving a request time to be
        // sent.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(List.of(), ApiServer.requests("/api/login"));

        // With "stale000" the login is refused here; the app then sets uid to -1, clears the
        // password to "" and resets the push alias to "flowbox".
        storeAccount("stale000");
        app.set_jsessionid("JSESSIONID=page43");
        assertTrue(TestSupport.idleUntil(() -> broadcasts().contains("_box_user_logout_success"), 5000));
        assertEquals(-1, yShared.getInt("uid"));
        assertEquals("", yShared.getString("psw"));
        assertEquals("flowbox", JPushInterface.getAlias(app));
    }

    @Test
    public void thePasswordGoesInThePostBodyNotTheUrl() {
        storeAccount("k7m2p9qa");
        app.set_jsessionid("JSESSIONID=page44");
        assertTrue(TestSupport.idleUntil(() -> broadcasts().contains("_box_user_login_success2"), 5000));
        String sent = ApiServer.requests("/api/login").get(0);
        // The recorded request must begin with the POST line, with the password found further on
        // in the body.
        assertTrue(sent, sent.startsWith("POST /api/login ") && sent.contains("pwd=k7m2p9qa"));
    }
}
