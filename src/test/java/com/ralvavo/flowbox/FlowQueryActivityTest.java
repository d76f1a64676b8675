/*
 * Tests FlowQueryActivity, which reads a gateway, then a province and carrier inject map, caches
 * the map and its scripts in FqDatabase, loads the operator start page and injects a page script
 * after each page finishes. The WebView never really renders: tests drive its WebViewClient and
 * WebChromeClient by hand and read the last loaded URL from the Robolectric shadow. They also call
 * the ZYCBOX JavaScript interface directly, as a page would. Because the loading view animates
 * without end, setUp pauses the choreographer and until() steps the main looper in 16 ms frames
 * instead of idling it. ApiServer answers the requests, and its request log shows what was
 * fetched.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavo.common.flowquery.AnalyzeInjectMap;
import com.ralvavo.common.flowquery.FlowQueryActivity;
import com.ralvavo.common.flowquery.TelephoneBoxFlowQueryLoading;
import com.ralvavo.network.ApiUrl;
import com.android.volley.CacheDispatcher;
import com.ralvavo.utils.CacheHelper;
import com.ralvavo.utils.HttpDownload;
import com.tencent.stat.StatService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.ApiServer;

/** The flow-query screen over the server's gateway, inject map and page scripts. */
@RunWith(RobolectricTestRunner.class)
public class FlowQueryActivityTest {
    /**
     * Base URL of the gateway, inject maps and scripts; cache keys are these URLs plus a ?vv=
     * version, as in js/tool.js?vv=1.
     */
    static final String FQ = "http://static.service.example/flowquery/";
    /**
     * Operator pages the inject map points at; START is the page the screen must load first, and
     * FlowQueryTabTest reuses both values.
     */
    static final String PAGES = "http://wap.bj.mobile.example/flowquery/";
    static final String START = PAGES + "index.html";
    private TheApplication app;
    /**
     * Cache of downloaded maps and scripts keyed by full URL with version; tests both seed it and
     * check it.
     */
    private CacheHelper.FqDatabase db;
    private FlowQueryActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        db = CacheHelper.fqDbInstance(app);
        // the loading view animates forever: step frames by time instead of idling
        ShadowChoreographer.setPaused(true);
        // Each paused frame lasts 16 ms, the same step until() passes to idleFor, so each step of
        // the wait runs one frame.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Steps the main looper frame by frame until the condition holds. */
    static boolean until(BooleanSupplier condition, long millis) {
        // Real time bounds the wait while looper time advances 16 ms per step, and the 10 ms sleep
        // gives download threads wall-clock time to deliver. The condition is checked first, so a
        // true condition returns at once without idling. A timeout returns false rather than
        // throwing; callers wrap it in assertTrue or, in the bridge test, ignore it.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait early.
                throw new AssertionError(e);
            }
        }
        return true;
    }

    static String file(String path) throws Exception {
        // Reads a script as served from the server's file tree, relative to the working directory
        // and decoded as UTF-8, so injected javascript: URLs can be compared with the exact file
        // contents.
        return new String(Files.readAllBytes(Paths.get("stubs/server/files/static.service.example/flowquery/" + path)), StandardCharsets.UTF_8);
    }

    private String last() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private FlowQueryActivity.CallbackAndroid2 bridge() {
        // The object the activity registers under the name ZYCBOX; calling its methods here stands
        // for calls made by page script.
        return (FlowQueryActivity.CallbackAndroid2) shadowOf(web).getJavascriptInterface("ZYCBOX");
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void open() {
        activity = Robolectric.buildActivity(FlowQueryActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.webView1);
    }

    private void openToStart() {
        open();
        // Waits up to 5 s for gateway, map and start page to be fetched and START to be loaded.
        assertTrue(until(() -> START.equals(last()), 5000));
    }

    private List<String> scripts() {
        // ApiServer's log of requests whose path begins with /flowquery/js/, in order, each as
        // method and path, for example GET /flowquery/js/tool.js?vv=1.
        return ApiServer.requests("/flowquery/js/");
    }

    @Test
    public void theMapForBeijingMobileIsCachedAndItsStartPageGetsItsScriptOnceLoaded() throws Exception {
        openToStart();
        // The gateway is the first request made under /flowquery/.
        assertEquals("GET /flowquery/gateway.json", ApiServer.requests("/flowquery/").get(0));
        assertTrue(db.existCache(FQ + "beijing/mobile/injectmap.json?vv=1"));
        // tool.js is fetched apart from any page load, so it is awaited on its own.
        assertTrue(until(() -> db.existCache(FQ + "js/tool.js?vv=1"), 5000));

        // Starting the page sets off the fetch of its script. The loading view stays visible and
        // the URL stays START until onPageFinished injects the script.
        client().onPageStarted(web, START, null);
        assertTrue(until(() -> db.existCache(FQ + "js/bj_mobile_index.js?vv=1"), 5000));
        assertEquals(START, last());
        assertEquals(View.VISIBLE, visibility(R.id.telephone_box_http_loading));
        client().onPageFinished(web, START);
        assertEquals("javascript:" + file("js/bj_mobile_index.js"), last());

        // a page's bridge call comes on the bridge's own thread: the view is touched on the UI thread only
        Thread bridgeThread = new Thread(bridge()::ShowWebview);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("javascript:" + file("js/bj_mobile_index.js"), last());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:$(\"body\").children().show()", last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, visibility(R.id.telephone_box_http_loading));
        assertEquals(View.GONE, visibility(R.id.telephone_box_http_error));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserNotInTheScreensView() {
        openToStart();
        String other = "http://news.example.org/a.html";
        // Returning true keeps the link out of the view: the URL stays START, and an ACTION_VIEW
        // intent carries the link instead.
        assertTrue(client().shouldOverrideUrlLoading(web, other));
        assertEquals(START, last());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());
    }

    @Test
    public void aFreshLoadingViewHidesOnItsFirstCall() {
        // Built with no attributes and never shown, the view must take a first setVisibility(GONE)
        // at once.
        TelephoneBoxFlowQueryLoading loading = new TelephoneBoxFlowQueryLoading(app, null);
        loading.setVisibility(View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void anInjectMapThatFailsToParseShowsTheErrorViewAndIsNotCached() throws Exception {
        // The rewritten gateway answer gives beijing/mobile the gateway file itself as its map
        // address, which the test expects to fail parsing.
        ApiServer.setRawAnswer("fq_gateway", "{\"citylist\":[{\"province\":\"beijing\",\"catName\":\"mobile\",\"address\":\"" + FQ + "gateway.json\"}]}");
        AnalyzeInjectMap.getInstance(app, "beijing", "mobile");
        // Points the static gateway URL at the fq_gateway answer, so the next open() reads that
        // bad map address.
        ReflectionHelpers.setStaticField(AnalyzeInjectMap.class, "GATEWAY", ApiUrl.SERVER + "fq_gateway");
        open();
        assertTrue(until(() -> visibility(R.id.telephone_box_http_error) == View.VISIBLE, 5000));
        // The map that failed is not stored in the cache under its URL.
        assertFalse(db.existCache(FQ + "gateway.json"));
    }

    @Test
    public void aScriptIsFetchedOnlyWhenItsVersionIsNotCachedInjectedOncePerLoadAndAPageWithoutScriptShowsAtOnce() throws Exception {
        // Seeds version 1 of both page scripts. The index script is used from cache, while remain
        // is fetched again as version 2.
        db.add(FQ + "js/bj_mobile_index.js?vv=1", "cached_index();");
        db.add(FQ + "js/bj_mobile_remain.js?vv=1", "old_remain();");
        openToStart();
        client().onPageStarted(web, START, null);
        client().onPageFinished(web, START);
        assertEquals("javascript:cached_index();", last());

        String remain = PAGES + "remain.html?t=1";
        // A link to an operator page returns true. The script is not ready when remain finishes,
        // so the view keeps the page URL until the download completes, and then the script is
        // injected without another onPageFinished.
        assertTrue(client().shouldOverrideUrlLoading(web, remain));
        client().onPageStarted(web, remain, null);
        client().onPageFinished(web, remain);
        assertEquals(remain, last());
        assertTrue(until(() -> last().startsWith("javascript:"), 5000));
        assertEquals("javascript:" + file("js/bj_mobile_remain.js"), last());
        // Only tool.js and the new remain version reach the server; the cached index script is
        // never requested.
        assertEquals(List.of("GET /flowquery/js/tool.js?vv=1", "GET /flowquery/js/bj_mobile_remain.js?vv=2"), scripts());
        shadowOf(web).pushEntryToHistory(remain); // a WebView's original url stays the page's through javascript: loads
        // A second finish of the same page injects the same script again from cache, with no new
        // request.
        client().onPageFinished(web, remain);
        assertEquals("javascript:" + file("js/bj_mobile_remain.js"), last());

        String help = PAGES + "help.html";
        // help.html gets no script: finishing it sends only the show-body call, the loading view
        // hides 300 ms later, and the script request count stays at 2.
        client().shouldOverrideUrlLoading(web, help);
        client().onPageStarted(web, help, null);
        assertEquals(View.VISIBLE, visibility(R.id.telephone_box_http_loading));
        client().onPageFinished(web, help);
        assertEquals("javascript:$(\"body\").children().show()", last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, visibility(R.id.telephone_box_http_loading));
        assertEquals(2, scripts().size());
    }

    @Test
    public void theBridgeLogsKeepsLocalValuesAndRunsAjaxGetAndPost() {
        openToStart();
        // Clears recorded StatService events, so index 0 is this call's event.
        StatService.clearEvents();
        // With true as the first argument the event name is the prefix plus official, and the
        // third argument becomes the event's only arg.
        bridge().LogWebview("true", "flowquery_index_", "beijing");
        StatService.Event event = StatService.getEvents().get(0);
        assertEquals("flowquery_index_official", event.name);
        assertEquals(List.of("beijing"), event.args);

        // The saved value holds a double quote, which must come back escaped inside the
        // javascript: string literal; a key never saved comes back as an empty string.
        bridge().LocalsaveWebview("bj_mobile_phone", "138\"00");
        bridge().LocalgetWebview("bj_mobile_phone");
        until(() -> !START.equals(last()), 1000);
        assertEquals("javascript:on_localget_webview(\"bj_mobile_phone\",\"138\\\"00\")", last());
        bridge().LocalgetWebview("none");
        until(() -> last().contains("none"), 1000);
        assertEquals("javascript:on_localget_webview(\"none\",\"\")", last());

        String api = "http://www.service.example/api/goodsflow/updateShareNumber";
        // A get turns the JSON params into a query string and a post sends them as the body. Each
        // answer reaches on_ajax_webview escaped as a JS string literal, and the data field, 1
        // then 2, tells the two answers apart.
        bridge().AjaxWebview(api, "get", "{\"discountcode\":\"fq7\"}");
        assertTrue(until(() -> last().startsWith("javascript:on_ajax"), 5000));
        assertEquals("javascript:on_ajax_webview(\"" + api + "\",\"{\\\"result\\\":\\\"0\\\",\\\"data\\\":1}\")", last());
        bridge().AjaxWebview(api, "post", "{\"discountcode\":\"fq7\"}");
        assertTrue(until(() -> last().contains("data\\\":2"), 5000));
        assertEquals(List.of("GET /api/goodsflow/updateShareNumber?discountcode=fq7",
                "POST /api/goodsflow/updateShareNumber {\"discountcode\":\"fq7\"}"), ApiServer.requests("/api/goodsflow/"));

        // The raw answer holds newlines and a backslash; in the injected literal each newline
        // becomes \n and each backslash is doubled.
        ApiServer.setRawAnswer("box/lines", "{\n\"a\":\"b\\\\c\"\n}");
        bridge().AjaxWebview(ApiUrl.SERVER + "box/lines", "get", "{}");
        assertTrue(until(() -> last().contains("box/lines\","), 5000));
        assertEquals("javascript:on_ajax_webview(\"" + ApiUrl.SERVER + "box/lines\",\"{\\n\\\"a\\\":\\\"b\\\\\\\\c\\\"\\n}\")", last());
        // A missing file, params that are not JSON and the put method each end in
        // on_ajax_webview_failed with the URL.
        bridge().AjaxWebview(FQ + "none.json", "get", "{}");
        assertTrue(until(() -> last().contains("failed"), 5000));
        assertEquals("javascript:on_ajax_webview_failed(\"" + FQ + "none.json\")", last());
        bridge().AjaxWebview(api, "post", "not json");
        assertTrue(until(() -> last().contains("failed(\"" + api), 5000));
        bridge().AjaxWebview(FQ + "put.json", "put", "{}");
        assertTrue(until(() -> last().equals("javascript:on_ajax_webview_failed(\"" + FQ + "put.json\")"), 1000));
    }

    @Test
    public void aMissingEntryAFailedDownloadOrAPageErrorShowsTheErrorViewWhoseTapStartsOver() throws Exception {
        // Plants an inject map for shanghai/mobile with no gateway entry. The error view shows and
        // no URL is ever loaded.
        AnalyzeInjectMap.instance = ReflectionHelpers.callConstructor(AnalyzeInjectMap.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(String.class, "shanghai"), ClassParameter.from(String.class, "mobile"));
        open();
        assertTrue(until(() -> visibility(R.id.telephone_box_http_error) == View.VISIBLE, 5000));
        assertNull(last());
        activity.finish();

        // With no instance and the server stopped, the download fails: the error view shows and
        // the loading view is left INVISIBLE rather than GONE.
        AnalyzeInjectMap.instance = null;
        ApiServer.stop();
        open();
        assertTrue(until(() -> visibility(R.id.telephone_box_http_error) == View.VISIBLE, 5000));
        assertEquals(View.INVISIBLE, visibility(R.id.telephone_box_http_loading));
        // The server is back before the error frame is tapped. The tap hides the error view, shows
        // loading and starts the fetch over until START loads.
        TestSupport.server();
        activity.findViewById(R.id.zds_httperrorframelayout).performClick();
        assertEquals(View.GONE, visibility(R.id.telephone_box_http_error));
        assertEquals(View.VISIBLE, visibility(R.id.telephone_box_http_loading));
        assertTrue(until(() -> START.equals(last()), 5000));

        client().onPageStarted(web, START, null);
        // A page error followed by full progress shows the error view. about:blank is loaded so
        // the next wait on START sees a new load.
        client().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", START);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, visibility(R.id.telephone_box_http_error));
        web.loadUrl("about:blank");
        activity.findViewById(R.id.zds_httperrorframelayout).performClick();
        assertTrue(until(() -> START.equals(last()), 5000));
        // Only one request under /flowquery/beijing/ is logged, so the retry after the page error
        // does not fetch the map again.
        assertEquals(1, ApiServer.requests("/flowquery/beijing/").size());
    }

    @Test
    public void theContactButtonOpensCustomerServiceAndBackCloses() {
        open();
        activity.findViewById(R.id.ebaotong_titlebar_contact_btn).performClick();
        assertEquals(FeedbackFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ebaotong_titlebar_back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsStartNoRequestQueueOfTheirOwn() {
        // Counts live Volley CacheDispatcher threads, one per started request queue; an unchanged
        // count after two HttpDownload objects means neither started a queue of its own.
        LongSupplier queues = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).count();
        long before = queues.getAsLong();
        new HttpDownload(app);
        new HttpDownload(app);
        assertEquals(before, queues.getAsLong());
    }
}
