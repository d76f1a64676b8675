/*
 * Checks the main screen's pager fragments as web pages. It covers where their links lead, how the
 * pay-fee page keeps its own list, the error and retry views, and which cookie becomes the
 * session. It also covers reactions to the login and logout broadcasts and the coupon-picking
 * round trip through FlowCouponWebViewActivity. setUp turns the introduction off, builds
 * MainActivity and drains the activities it started, so nextStarted sees only what a test
 * triggers. The pages' web clients and ZYCBOX JavaScript interfaces are driven through their
 * Robolectric shadows, with last and call taken from WebScreensTest.
 */
package com.ralvavo.flowbox;

import static com.ralvavo.flowbox.WebScreensTest.call;
import static com.ralvavo.flowbox.WebScreensTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarevex.MainWebviewFragment;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.network.ApiUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's web pages, and the coupon choice. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    /**
     * The flow shop page's start URL. In the assertions, each page's loaded URL carries the query
     * "?v=2.0.2" appended.
     */
    private static final String INDEX = "http://www.vendor.example/baotong/box/index2";
    private TheApplication app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        Preferences.setIntroductionShowFlag(app, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Returns pager page i, reached through its adapter. The bottom tabs in MainScreenTest map 0
     * to the flow shop, 1 to coupons, 2 to the query page and 3 to pay fee.
     */
    private MainWebviewFragment page(int i) {
        return (MainWebviewFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void linksOpenChildPagesWithUrlAndBackType() {
        // The array is indexed by page number. Page 2 is not tried, so its slot stays null.
        String[] backTypes = {"finish", "none", null, "none"};
        for (int i : new int[] {0, 1, 3}) {
            WebView web = page(i).getJsWebView();
            // Returning true means the page itself does not navigate. Instead, a
            // BuyFlowChildrenActivity starts with the URL and the page's back type as extras.
            assertTrue(client(web).shouldOverrideUrlLoading(web, "http://www.shop.example/baotong/box/detail?id=" + i));
            Intent child = TestSupport.nextStarted(1000);
            assertEquals(BuyFlowChildrenActivity.class.getName(), child.getComponent().getClassName());
            assertEquals("http://www.shop.example/baotong/box/detail?id=" + i, child.getStringExtra("url"));
            assertEquals(backTypes[i], child.getStringExtra("backType"));
        }
        // After the links, pages 0 and 1 still have their start URLs as the last ones loaded.
        assertEquals(INDEX + "?v=2.0.2", last(page(0).getJsWebView()));
        assertEquals(ApiUrl.COUPON_SHOP + "?v=2.0.2", last(page(1).getJsWebView()));
    }

    @Test
    public void payFeeKeepsItsListPageAndOpensOthersAsChildPages() {
        MainWebviewFragment payFee = page(3);
        String list = "https://www.payshop.example/baotong/goodsfee/list";
        assertEquals(list + "?v=2.0.2", last(payFee.getJsWebView()));
        // Loading any other URL through LoadUrl leaves the pay-fee page on its list and starts a
        // child screen for that URL.
        payFee.LoadUrl("http://www.shop.example/baotong/box/success");
        assertEquals(list + "?v=2.0.2", last(payFee.getJsWebView()));
        Intent child = TestSupport.nextStarted(1000);
        assertEquals("http://www.shop.example/baotong/box/success", child.getStringExtra("url"));
        BuyFlowChildrenActivity a = Robolectric.buildActivity(BuyFlowChildrenActivity.class, child).setup().get();
        assertEquals("http://www.shop.example/baotong/box/success?v=2.0.2", last(WebScreensTest.childWeb(a)));
        // Back finishes the child screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndATapLoadsAgain() {
        MainWebviewFragment flow = page(0);
        WebView web = flow.getJsWebView();
        WebViewClient before = client(web);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The fragment responds by making the web view
        // INVISIBLE and showing its error view.
        before.onReceivedError(web, -2, "host lookup", INDEX);
        TestSupport.idle();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, flow.getTelephoneBoxHttpError().getVisibility());

        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        flow.getTelephoneBoxHttpError().findViewById(R.id.zds_httperrorframelayout).performClick();
        assertEquals(View.VISIBLE, flow.getTelephoneBoxHttpLoading().getVisibility());
        // Tapping the error view shows the loading view and installs a new WebViewClient before
        // reloading.
        assertNotSame(before, client(web));
        TestSupport.idle();
        // After idling, the start page is loaded again, the web view is visible, and the error and
        // loading views are both hidden.
        assertEquals(INDEX + "?v=2.0.2", last(web));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, flow.getTelephoneBoxHttpError().getVisibility());
        assertEquals(View.INVISIBLE, flow.getTelephoneBoxHttpLoading().getVisibility());
    }

    @Test
    public void theBoxIndexCookieReachesTheApplication() {
        WebView web = page(0).getJsWebView();
        CookieManager.getInstance().setCookie("http://www.shop.example/baotong/box/detail", "JSESSIONID=other");
        client(web).onPageFinished(web, "http://www.shop.example/baotong/box/detail");
        // A cookie on a page other than INDEX leaves the application's session string empty.
        assertEquals("", TheApplication.get_jsessionid());
        CookieManager.getInstance().setCookie(INDEX, "JSESSIONID=srv1");
        client(web).onPageFinished(web, INDEX + "?v=2.0.2");
        // Finishing INDEX, even with the version query, copies the cookie stored for it into the
        // application as the whole "JSESSIONID=srv1" string.
        assertEquals("JSESSIONID=srv1", TheApplication.get_jsessionid());
    }

    @Test
    public void loginAndLogoutBroadcastsReloadOrRerunBoxlogin() throws Exception {
        WebView flow = page(0).getJsWebView();
        WebView couple = page(1).getJsWebView();
        call(shadowOf(couple).getJavascriptInterface("ZYCBOX"), "ispSelect");
        app.sendBroadcast(new Intent("_box_user_login_success"));
        TestSupport.idle();
        // The first login broadcast reloads the flow page once and loads the coupon page's start
        // URL again.
        assertEquals(1, shadowOf(flow).getReloadInvocations());
        assertEquals(ApiUrl.COUPON_SHOP + "?v=2.0.2", last(couple));
        app.sendBroadcast(new Intent("_box_user_login_success2"));
        TestSupport.idle();
        // The second login broadcast runs boxlogin('1') in the flow page and the logout-fail
        // broadcast runs boxlogin('0'). A logout success loads INDEX afresh.
        assertEquals("javascript:boxlogin('1')", last(flow));
        app.sendBroadcast(new Intent("_box_user_logout_fail2"));
        TestSupport.idle();
        assertEquals("javascript:boxlogin('0')", last(flow));
        app.sendBroadcast(new Intent("_box_user_logout_success"));
        TestSupport.idle();
        assertEquals(INDEX + "?v=2.0.2", last(flow));
    }

    @Test
    public void aPageChoosesAFlowCouponThroughTheCouponPage() throws Exception {
        WebView web = page(0).getJsWebView();
        call(shadowOf(web).getJavascriptInterface("ZYCBOX"), "TuneUpFlowCoupon", "7");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The support FragmentActivity stores a fragment's index in the upper 16 bits of the
        // request code, so masking keeps the low 16 bits, here 201.
        assertEquals(201, open.requestCode & 0xffff);
        assertEquals(FlowCouponWebViewActivity.class.getName(), open.intent.getComponent().getClassName());
        // The coupon id "7" passed to TuneUpFlowCoupon becomes selected=7 in the coupon page URL.
        String url = "http://www.shop.example/baotong/box/couponmine?coupon_type=select_valid_coupon&selected=7";
        assertEquals(url, new JSONObject(open.intent.getStringExtra("parameter")).getString("url"));

        FlowCouponWebViewActivity coupons = Robolectric.buildActivity(FlowCouponWebViewActivity.class, open.intent).setup().get();
        WebView couponWeb = coupons.getmWebViewFragment().getJsWebView();
        assertEquals(url, last(couponWeb));
        // Selecting a coupon finishes the coupon screen with result code 200 and the JSON string
        // under "json".
        call(shadowOf(couponWeb).getJavascriptInterface("ZYCBOX"), "selectedFlowCoupon", "{\"id\":\"9\"}");
        assertTrue(coupons.isFinishing());
        assertEquals(200, shadowOf(coupons).getResultCode());
        assertEquals("{\"id\":\"9\"}", shadowOf(coupons).getResultIntent().getStringExtra("json"));

        // Handing that result to main makes page 0 run selectedFlowCoupon with the JSON escaped as
        // a string literal.
        shadowOf(main).receiveResult(open.intent, 200, shadowOf(coupons).getResultIntent());
        TestSupport.idle();
        assertEquals("javascript:selectedFlowCoupon(\"{\\\"id\\\":\\\"9\\\"}\")", last(web));
    }
}
