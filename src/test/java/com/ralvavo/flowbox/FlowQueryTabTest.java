/*
 * Tests the flow-query tab of MainActivity, where a visible WebView shows operator pages and a
 * hidden WebView loads pages to run their scripts. It also tests FlowQueryUiActivity, a dialog
 * screen with its own WebView. The hidden view loads START 500 ms after the tab is made; once it
 * finishes, the main view loads START with ?v=2.0.2. After that the hidden view's page start,
 * finish, alert and error events come back as javascript: calls to the view that asked for the
 * page. Each view exposes a ZYCBOX bridge that the tests call directly, and NotifyWebview,
 * ReturnsaveWebview and ReturngetWebview pass script and values between views.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarevex.FlowQueryFragment;
import com.quarevex.FlowQueryUiFragment;
import com.ralvavo.common.flowquery.FlowQueryIspFragment;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.CacheHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The flow-query tab (main view + hidden view) and its dialog screen. */
@RunWith(RobolectricTestRunner.class)
public class FlowQueryTabTest {
    /**
     * Shares page URLs with FlowQueryActivityTest so both screens are checked against the same
     * pages.
     */
    static final String PAGES = FlowQueryActivityTest.PAGES;
    static final String START = FlowQueryActivityTest.START;
    private MainActivity main;
    private FlowQueryFragment tab;
    private WebView web, hidden;

    @Before
    public void setUp() throws Exception {
        TheApplication app = TestSupport.app();
        TestSupport.server();
        Preferences.setIntroductionShowFlag(app, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles pending work, then drains every activity started while MainActivity was set up, so
        // later nextStarted calls see only those a test triggers.
        TestSupport.idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Index 2 of the view pager's adapter is the flow-query fragment, taken straight from
        // getItem.
        tab = (FlowQueryFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(2);
        web = tab.getJsWebView();
        // The hidden view is found in the activity's layout rather than in the tab's view.
        hidden = (WebView) main.findViewById(R.id.ispwebview);
    }

    static String last(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    static WebViewClient client(WebView w) {
        return shadowOf(w).getWebViewClient();
    }

    private FlowQueryFragment.FqfJsToAndroid bridge() {
        return (FlowQueryFragment.FqfJsToAndroid) shadowOf(web).getJavascriptInterface("ZYCBOX");
    }

    private FlowQueryIspFragment.IspJsToAndroid hiddenBridge() {
        return (FlowQueryIspFragment.IspJsToAndroid) shadowOf(hidden).getJavascriptInterface("ZYCBOX");
    }

    private static FlowQueryUiFragment ui(FlowQueryUiActivity dialog) {
        return (FlowQueryUiFragment) dialog.getSupportFragmentManager().findFragmentById(R.id.fragment1);
    }

    private static FlowQueryUiFragment.JsToAndroid dialogBridge(WebView dialogWeb) {
        return (FlowQueryUiFragment.JsToAndroid) shadowOf(dialogWeb).getJavascriptInterface("ZYCBOX");
    }

    private static void waitFor(WebView w, String url) {
        // idleUntil waits up to 5 s; on failure the message shows the expected URL and the last
        // one loaded.
        assertTrue(url + " in " + last(w), TestSupport.idleUntil(() -> url.equals(last(w)), 5000));
    }

    /** The hidden view gets the start page 500 ms after the tab is made. */
    private void startPageInHiddenView() {
        // The hidden view holds nothing before the 500 ms pass. Its onPageStarted then sets off
        // the index script download, which is awaited in the cache.
        assertNull(last(hidden));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(hidden, START);
        client(hidden).onPageStarted(hidden, START, null);
        CacheHelper.FqDatabase db = CacheHelper.fqDbInstance(main);
        assertTrue(TestSupport.idleUntil(() -> db.existCache(FlowQueryActivityTest.FQ + "js/bj_mobile_index.js?vv=1"), 5000));
    }

    private View tabView(int id) {
        return tab.getView().findViewById(id);
    }

    /** The hidden view finishes the start page, which the main view then loads. */
    private void startPageInMainView() {
        startPageInHiddenView();
        client(hidden).onPageFinished(hidden, START);
        // The main view's start page carries ?v=2.0.2.
        waitFor(web, START + "?v=2.0.2");
    }

    @Test
    public void theStartPageLoadsInTheMainViewOnceTheHiddenViewHasItAndHiddenPagesReportBackToTheMainView() throws Exception {
        startPageInHiddenView();
        // The main view stays empty until the hidden view finishes START.
        assertNull(last(web));
        client(hidden).onPageFinished(hidden, START);
        waitFor(web, START + "?v=2.0.2");

        String remain = PAGES + "remain.html";
        // HiddenWebview loads the URL in the hidden view. Its start, alert and finish then reach
        // the main view as on_url_start, on_hidden_alert and on_url_finish.
        bridge().HiddenWebview(remain);
        waitFor(hidden, remain);
        client(hidden).onPageStarted(hidden, remain, null);
        waitFor(web, "javascript:on_url_start(\"" + remain + "\")");
        boolean[] confirmed = {false};
        // The alert is confirmed at once, and the quotes in its message arrive escaped in the main
        // view's call.
        shadowOf(hidden).getWebChromeClient().onJsAlert(hidden, remain, "请输入\"密码\"", new JsResult(r -> confirmed[0] = true));
        assertTrue(confirmed[0]);
        waitFor(web, "javascript:on_hidden_alert(\"" + remain + "\",\"请输入\\\"密码\\\"\")");
        client(hidden).onPageFinished(hidden, remain);
        waitFor(web, "javascript:on_url_finish(\"" + remain + "\")");
        // On finish the hidden view gets tool.js and the page script joined by a semicolon in one
        // javascript: URL.
        waitFor(hidden, "javascript:" + FlowQueryActivityTest.file("js/tool.js") + ";" + FlowQueryActivityTest.file("js/bj_mobile_remain.js"));

        // A key never saved reads as the string undefined. A saved value is handed out once, so a
        // second read gives undefined again.
        assertEquals("undefined", bridge().ReturngetWebview("flow_remain"));
        hiddenBridge().ReturnsaveWebview("flow_remain", "{\"remain\":\"1.2G\"}");
        TestSupport.idle();
        assertEquals("{\"remain\":\"1.2G\"}", bridge().ReturngetWebview("flow_remain"));
        assertEquals("undefined", bridge().ReturngetWebview("flow_remain"));

        // An error in a hidden page reaches the main view as on_url_404.
        client(hidden).onReceivedError(hidden, -2, "net::ERR_NAME_NOT_RESOLVED", remain);
        waitFor(web, "javascript:on_url_404()");
    }

    @Test
    public void aFailedStartShowsTheErrorViewWhoseTapStartsOverAndErrorWebviewShowsItToo() {
        startPageInHiddenView();
        // An error on START shows the tab's error view, leaves the main view INVISIBLE and loads
        // nothing into it.
        client(hidden).onReceivedError(hidden, -2, "net::ERR_NAME_NOT_RESOLVED", START);
        client(hidden).onPageFinished(hidden, START);
        assertTrue(TestSupport.idleUntil(() -> tabView(R.id.telephone_box_http_error).getVisibility() == View.VISIBLE, 1000));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertNull(last(web));

        // The hidden view is moved off START so the retry's wait sees a new load; tapping the
        // error frame shows loading and starts over.
        hidden.loadUrl("about:blank");
        tabView(R.id.zds_httperrorframelayout).performClick();
        assertEquals(View.VISIBLE, tabView(R.id.telephone_box_http_loading).getVisibility());
        waitFor(hidden, START);
        client(hidden).onPageStarted(hidden, START, null);
        client(hidden).onPageFinished(hidden, START);
        waitFor(web, START + "?v=2.0.2");

        // Full progress on the main view leaves the error view INVISIBLE; the bridge's
        // ErrorWebview shows it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, tabView(R.id.telephone_box_http_error).getVisibility());
        bridge().ErrorWebview();
        TestSupport.idle();
        assertEquals(View.VISIBLE, tabView(R.id.telephone_box_http_error).getVisibility());
    }

    @Test
    public void dialogWebviewOpensTheDialogScreenWhoseHiddenPagesReportBackToItAndWhichClosesByScriptOrBackButton() {
        startPageInMainView();
        String login = PAGES + "login.html";
        bridge().DialogWebview(login);
        // Opening the dialog also resets the hidden view to about:blank.
        Intent intent = TestSupport.nextStarted(1000);
        assertEquals(FlowQueryUiActivity.class.getName(), intent.getComponent().getClassName());
        waitFor(hidden, "about:blank");
        ActivityController<FlowQueryUiActivity> controller = Robolectric.buildActivity(FlowQueryUiActivity.class, intent).setup();
        FlowQueryUiActivity dialog = controller.get();
        FlowQueryUiFragment ui = ui(dialog);
        WebView dialogWeb = ui.getJsWebView();
        FlowQueryUiFragment.JsToAndroid dialogBridge = dialogBridge(dialogWeb);
        // The dialog loads the given URL with ?v=2.0.2 and takes its title from the page, but the
        // second title is ignored and the first one kept.
        assertEquals(login + "?v=2.0.2", last(dialogWeb));
        shadowOf(dialogWeb).getWebChromeClient().onReceivedTitle(dialogWeb, "登录");
        TextView title = (TextView) dialog.findViewById(R.id.ebaotong_titlebar_title_textview);
        assertEquals("登录", title.getText().toString());
        shadowOf(dialogWeb).getWebChromeClient().onReceivedTitle(dialogWeb, "找不到网页");
        assertEquals("登录", title.getText().toString());

        String remain = PAGES + "remain.html";
        // Called from the dialog, HiddenWebview makes the dialog the target of the hidden page's
        // events and saved values. The main view reads undefined and keeps START, while the dialog
        // reads 1.2G.
        dialogBridge.HiddenWebview(remain);
        waitFor(hidden, remain);
        client(hidden).onPageStarted(hidden, remain, null);
        waitFor(dialogWeb, "javascript:on_url_start(\"" + remain + "\")");
        shadowOf(hidden).getWebChromeClient().onJsAlert(hidden, remain, "ok", new JsResult(r -> { }));
        waitFor(dialogWeb, "javascript:on_hidden_alert(\"" + remain + "\",\"ok\")");
        hiddenBridge().ReturnsaveWebview("flow_remain", "1.2G");
        TestSupport.idle();
        assertEquals("undefined", bridge().ReturngetWebview("flow_remain"));
        assertEquals("1.2G", dialogBridge.ReturngetWebview("flow_remain"));
        assertEquals(START + "?v=2.0.2", last(web));

        // ErrorWebview shows the dialog's error view and CloseWebview finishes the dialog. The
        // controller is torn down before a second dialog is built from the same intent, and that
        // dialog's back button finishes it.
        dialogBridge.ErrorWebview();
        TestSupport.idle();
        assertEquals(View.VISIBLE, ui.getView().findViewById(R.id.telephone_box_http_error).getVisibility());
        dialogBridge.CloseWebview();
        TestSupport.idle();
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();

        FlowQueryUiActivity again = Robolectric.buildActivity(FlowQueryUiActivity.class, intent).setup().get();
        again.findViewById(R.id.ebaotong_titlebar_back_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void linksToTheOperatorsPagesStayInTheTabAndDialogOthersOpenInTheBrowser() {
        startPageInMainView();
        String remain = PAGES + "remain.html", other = "http://news.example.org/a.html";
        FlowQueryUiActivity dialog = Robolectric.buildActivity(FlowQueryUiActivity.class,
                new Intent(main, FlowQueryUiActivity.class).putExtra("url", PAGES + "login.html")).setup().get();
        // The same rule holds in the main view and the dialog: an operator page loads in the view
        // and returns true. Another site also returns true but opens in the browser, leaving the
        // view on remain.
        for (WebView w : new WebView[] {web, ui(dialog).getJsWebView()}) {
            assertTrue(client(w).shouldOverrideUrlLoading(w, remain));
            assertEquals(remain, last(w));
            assertTrue(client(w).shouldOverrideUrlLoading(w, other));
            assertEquals(remain, last(w));
            assertEquals(other, TestSupport.nextStarted(1000).getDataString());
        }
    }

    @Test
    public void notifyWebviewPassesScriptBetweenMainHiddenAndDialog() {
        startPageInMainView();
        // param is what NotifyWebview loads: the script is stored in zyc_from_android_js as a
        // string literal with its quotes escaped, then run.
        String js = "show(\"1G\")", param = "javascript:zyc_from_android_js =\"show(\\\"1G\\\")\";show(\"1G\");";
        bridge().NotifyWebview("HIDDEN", js);
        waitFor(hidden, param);
        hiddenBridge().NotifyWebview("MAIN", js);
        waitFor(web, param);

        FlowQueryUiActivity dialog = Robolectric.buildActivity(FlowQueryUiActivity.class,
                new Intent(main, FlowQueryUiActivity.class).putExtra("url", PAGES + "login.html")).setup().get();
        WebView dialogWeb = ui(dialog).getJsWebView();
        FlowQueryUiFragment.JsToAndroid dialogBridge = dialogBridge(dialogWeb);
        // Once a dialog exists, the hidden view can target DIALOG, and the dialog can target MAIN
        // and HIDDEN.
        hiddenBridge().NotifyWebview("DIALOG", "a()");
        waitFor(dialogWeb, "javascript:zyc_from_android_js =\"a()\";a();");
        dialogBridge.NotifyWebview("MAIN", "b()");
        waitFor(web, "javascript:zyc_from_android_js =\"b()\";b();");
        dialogBridge.NotifyWebview("HIDDEN", "c()");
        waitFor(hidden, "javascript:zyc_from_android_js =\"c()\";c();");
    }
}
