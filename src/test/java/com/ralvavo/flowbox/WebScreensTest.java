/*
 * Exercises the web screens. CommonWebViewActivity and FlowCouponWebViewActivity are built from a
 * JSON parameter extra, and BuyFlowChildrenActivity and MyMoneyActivity are built around a url
 * with an optional backType. setUp only resets the app's statics and starts no server. Tests read
 * the WebView's last loaded url through its shadow and push history entries by hand. They also
 * call the view client, the download listener or the page's JavaScript bridge directly to stand
 * for page events. press drives either the back key or the title-bar back button and then idles,
 * so each back case runs both ways.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quarevex.BuyFlowChildrenFragment;
import com.ralvavo.common.jswebview.JsWebView;
import com.ralvavo.common.jswebview.NormalWebView;
import com.ralvavo.utils.CommonUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The web screens opened with a page's parameter or url. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The query suffix found on urls the child screens load on creation, e.g. detail becomes
     * detail?v=2.0.2.
     */
    private static final String VER = "?v=2.0.2";
    private TheApplication app;

    @Before
    public void setUp() {
        app = TestSupport.app();
    }

    /**
     * Picks the first public method matching the name and argument count, without checking
     * parameter types. It invokes that method with the strings and then idles so posted UI work
     * runs. It throws an AssertionError naming the method if nothing matches.
     */
    static Object call(Object bridge, String name, String... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                TestSupport.idle();
                return bridge;
            }
        }
        throw new AssertionError(name);
    }

    static String last(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Builds and fully sets up the given screen type with the JSON as its "parameter" extra;
     * returns the controller so that lifecycle steps can follow.
     */
    private <T extends CommonWebViewActivity> ActivityController<T> page(Class<T> type, String parameter) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("parameter", parameter)).setup();
    }

    private static void press(android.app.Activity a, boolean key) {
        if (key) a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else a.findViewById(R.id.ebaotong_titlebar_back_btn).performClick();
        TestSupport.idle();
    }

    @Test
    public void commonWebViewShowsItsParameterPageWithCookieContactAndMenu() throws Exception {
        // The session id set here must come back as the cookie for the page url.
        app.set_jsessionid("JSESSIONID=s1");
        CommonWebViewActivity a = page(CommonWebViewActivity.class, "{\"title\":\"\",\"url\":\"box/coupon_shop?_usr=zyc\","
                + "\"contact\":1,\"menu\":{\"name\":\"兑换\",\"action\":\"exchange\"}}").get();
        WebView web = a.getmWebViewFragment().getJsWebView();
        String url = "http://www.sample-host.example/baotong/box/coupon_shop?_usr=zyc";
        assertEquals(url, last(web));
        assertEquals("JSESSIONID=s1", CookieManager.getInstance().getCookie(url));
        // An empty title falls back to the app name.
        assertEquals(app.getString(R.string.app_name), text(a, R.id.ebaotong_titlebar_title_textview));

        assertEquals(View.VISIBLE, shown(a, R.id.ebaotong_titlebar_contact_btn));
        a.findViewById(R.id.ebaotong_titlebar_contact_btn).performClick();
        // A contact value of 1 shows the contact button, which opens the feedback screen.
        assertEquals(FeedbackFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        assertEquals("兑换", text(a, R.id.ebaotong_titlebar_payfee_btn));
        a.findViewById(R.id.ebaotong_titlebar_payfee_btn).performClick();
        // Tapping the menu button runs the menu's action in the page, here
        // boxRightMenuClick("exchange").
        assertEquals("javascript:boxRightMenuClick(\"exchange\")", last(web));

        // The bridge named ZYCBOX: with two history entries, its first back returns to the first
        // url and keeps the screen, and the second finishes it.
        Object bridge = shadowOf(web).getJavascriptInterface("ZYCBOX");
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://www.sample-host.example/baotong/box/detail");
        call(bridge, "back");
        assertEquals(url, web.getOriginalUrl());
        assertFalse(a.isFinishing());
        call(bridge, "back");
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksToThePagesOwnSiteStayInTheViewOthersOpenInTheBrowser() {
        CommonWebViewActivity a = page(CommonWebViewActivity.class, "{\"title\":\"\",\"url\":\"box/coupon_shop?_usr=zyc\"}").get();
        WebView web = a.getmWebViewFragment().getJsWebView();
        // detail keeps the page's host and baotong path, while other is a different host. The
        // first is loaded in the view; the second leaves the last url at detail and starts a view
        // intent carrying its url.
        String detail = last(web).replace("coupon_shop?_usr=zyc", "detail"), other = "http://news.example.org/a.html";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
        assertEquals(detail, last(web));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals(detail, last(web));
        assertEquals(other, TestSupport.nextStarted(1000).getDataString());
    }

    @Test
    public void backKeyAndBackButtonGoBackInThePageOrClose() {
        // Run once with the back key and once with the title-bar button: with two history entries,
        // the first press calls goBack once and the second finishes the screen.
        for (boolean key : new boolean[] {true, false}) {
            CommonWebViewActivity a = page(CommonWebViewActivity.class,
                    "{\"title\":\"活动\",\"url\":\"http://www.shop.example/baotong/box/act\",\"contact\":0}").get();
            assertEquals("活动", text(a, R.id.ebaotong_titlebar_title_textview));
            assertEquals(View.GONE, shown(a, R.id.ebaotong_titlebar_contact_btn));
            assertEquals(View.GONE, shown(a, R.id.ebaotong_titlebar_payfee_btn));
            WebView web = a.getmWebViewFragment().getJsWebView();
            shadowOf(web).pushEntryToHistory("http://www.shop.example/baotong/box/act");
            shadowOf(web).pushEntryToHistory("http://www.shop.example/baotong/box/act2");
            press(a, key);
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(a.isFinishing());
            press(a, key);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void flowCouponPageMenuCallsThePageAndReloadsOnResume() {
        // An absolute url is loaded as given.
        String url = "http://www.flowbox.example/baotong/box/couponmine?coupon_type=valid_coupon";
        ActivityController<FlowCouponWebViewActivity> c = page(FlowCouponWebViewActivity.class,
                "{\"title\":\"我的流量券\",\"url\":\"" + url + "\",\"contact\":0}");
        WebView web = c.get().getmWebViewFragment().getJsWebView();
        assertEquals(url, last(web));
        Button more = (Button) c.get().findViewById(R.id.ebaotong_titlebar_payfee_btn);
        assertEquals("更多", more.getText().toString());
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Popup item ids 1 to 4 map in order to these actions, and each click must run
        // boxRightMenuClick with its action.
        String[] actions = {"rma_couponsale_on", "rma_couponsale_ing", "rma_couponsale_off", "rma_coupon_history"};
        for (int i = 1; i <= 4; i++) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(i));
            assertEquals("javascript:boxRightMenuClick(\"" + actions[i - 1] + "\")", last(web));
        }
        // The menu clicks changed the last url, so finding the original url again after pause and
        // resume shows that it was reloaded.
        c.pause().resume();
        assertEquals(url, last(web));
    }

    /**
     * A child screen on a fixed detail url; backType is left out when null.
     */
    private BuyFlowChildrenActivity child(String backType) {
        Intent intent = new Intent(app, BuyFlowChildrenActivity.class).putExtra("url", "http://www.vendor.example/baotong/box/detail");
        if (backType != null) intent.putExtra("backType", backType);
        return Robolectric.buildActivity(BuyFlowChildrenActivity.class, intent).setup().get();
    }

    /**
     * The child screens hold a BuyFlowChildrenFragment in fragment1, whose JsWebView the tests
     * inspect.
     */
    static WebView childWeb(android.support.v4.app.FragmentActivity a) {
        return ((BuyFlowChildrenFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment1)).getJsWebView();
    }

    @Test
    public void childPageBackTypesOnBackKeyAndButton() {
        // no backType: how PayFeeFragment, the pay-fee and coupon-on-sale links open it
        for (String type : new String[] {"back", "finish", "none", null}) {
            // Only "back" goes back in history first (one goBack, then finishing on the second
            // press); "finish", "none" and a missing backType all finish on the first press.
            for (boolean key : new boolean[] {true, false}) {
                BuyFlowChildrenActivity a = child(type);
                WebView web = childWeb(a);
                assertEquals("http://www.vendor.example/baotong/box/detail" + VER, last(web));
                shadowOf(web).pushEntryToHistory("http://www.vendor.example/baotong/box/detail");
                shadowOf(web).pushEntryToHistory("http://www.vendor.example/baotong/box/detail2");
                press(a, key);
                // The assertion message is the type, so a failure names its case, with null
                // printed as null.
                assertEquals(type, !"back".equals(type), a.isFinishing());
                if ("back".equals(type)) {
                    assertEquals(1, shadowOf(web).getGoBackInvocations());
                    press(a, key);
                    assertTrue(a.isFinishing());
                }
            }
        }
    }

    @Test
    public void aClosedChildPageNoLongerTakesSignInBroadcasts() {
        ActivityController<BuyFlowChildrenActivity> c = Robolectric.buildActivity(BuyFlowChildrenActivity.class,
                new Intent(app, BuyFlowChildrenActivity.class).putExtra("url", "http://www.vendor.example/baotong/box/detail")).setup();
        WebView web = childWeb(c.get());
        // After destroy, a sign-in broadcast must leave the last url at the one loaded on
        // creation.
        c.pause().stop().destroy();
        app.sendBroadcast(new Intent("_box_user_login_success2"));
        TestSupport.idle();
        assertEquals("http://www.vendor.example/baotong/box/detail" + VER, last(web));
    }

    private WebView[] bothWebs() {
        // One web view from a child screen and one from a common web screen, covering both view
        // classes that the asset test tells apart.
        return new WebView[] {childWeb(child("back")), page(CommonWebViewActivity.class, "{\"title\":\"t\",\"url\":\"box/a\"}").get().getmWebViewFragment().getJsWebView()};
    }

    @Test
    public void aDownloadNoAppOpensLeavesThePageOpen() {
        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device; the test passes only if the download handler copes and nothing escapes.
        shadowOf(app).checkActivities(true);
        for (WebView web : bothWebs()) {
            shadowOf(web).getDownloadListener().onDownloadStart("http://www.vendor.example/f.xyz", "", "", "application/x-xyz", 1);
        }
    }

    @Test
    public void assetPagesGetTheirScriptOnceLoaded() {
        String asset = "file:///android_asset/a.html";
        for (WebView web : bothWebs()) {
            if (web instanceof JsWebView) ((JsWebView) web).loadAssetHtmlFile("a.html");
            else ((NormalWebView) web).loadAssetHtmlFile("a.html");
            assertEquals(asset, last(web));
            shadowOf(web).getWebViewClient().onPageFinished(web, asset);
            assertEquals("javascript:wave()", last(web));
        }
    }

    @Test
    public void cashPagesShowTheCashHelpButtonOthersTheBackStyle() throws Exception {
        BuyFlowChildrenActivity a = child("back");
        WebView web = childWeb(a);
        assertEquals(View.GONE, shown(a, R.id.ebaotong_titlebar_cashhelp_btn));
        // Loading a cashin url shows the cash-help button. Its click opens a common web screen at
        // cashback_help titled with cashhelp_title. A later non-cash page hides the button and
        // shows back again.
        String cashin = "http://www.vendor.example/baotong/box/cashin";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cashin));
        assertEquals(cashin, last(web));
        assertEquals(View.VISIBLE, shown(a, R.id.ebaotong_titlebar_cashhelp_btn));
        a.findViewById(R.id.ebaotong_titlebar_cashhelp_btn).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), help.getComponent().getClassName());
        JSONObject p = new JSONObject(help.getStringExtra("parameter"));
        assertEquals("http://www.vendor.example/baotong/box/cashback_help", p.getString("url"));
        assertEquals(app.getString(R.string.cashhelp_title), p.getString("title"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/baotong/box/detail");
        assertEquals(View.GONE, shown(a, R.id.ebaotong_titlebar_cashhelp_btn));
        assertEquals(View.VISIBLE, shown(a, R.id.ebaotong_titlebar_back_btn));
    }

    @Test
    public void myMoneyBackButtonRestoresTheBackStyleOnTheCashBackPage() {
        CommonUtils.loadMy$(app);
        // loadMy$ starts MyMoneyActivity; the started intent is taken from the queue and used to
        // build the screen directly.
        MyMoneyActivity a = Robolectric.buildActivity(MyMoneyActivity.class, TestSupport.nextStarted(1000)).setup().get();
        WebView web = childWeb(a);
        String cashBack = "http://www.flowbox.example/baotong/box/cash_back";
        assertEquals(cashBack + VER, last(web));
        // History is cash_back and then cashback_list, where the cash-help button shows. One
        // title-bar back returns to cash_back, hides the button and keeps the screen open; the
        // back key then finishes it.
        shadowOf(web).pushEntryToHistory(cashBack);
        shadowOf(web).pushEntryToHistory("http://www.flowbox.example/baotong/box/cashback_list");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.flowbox.example/baotong/box/cashback_list");
        assertEquals(View.VISIBLE, shown(a, R.id.ebaotong_titlebar_cashhelp_btn));
        press(a, false);
        assertEquals(cashBack, web.getOriginalUrl());
        assertEquals(View.GONE, shown(a, R.id.ebaotong_titlebar_cashhelp_btn));
        assertFalse(a.isFinishing());
        press(a, true);
        assertTrue(a.isFinishing());
    }
}
