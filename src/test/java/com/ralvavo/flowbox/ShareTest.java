/*
 * Opens the Umeng share panel from the sliding menu, a main page and an order page, then answers
 * it as a platform would. Each source tags the target urls with its own prefix plus a per-platform
 * suffix: wx, wxgroup, qq or qqgroup. A 200 answer shows the share-success toast and logs a
 * StatService event carrying that tag, and shares started by page script also upload their code to
 * ApiServer; the menu share uploads nothing, and a non-200 answer shows no toast and logs nothing.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvavo.jstoandroid.JsToAndroid;
import com.tencent.stat.StatService;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.ApiServer;

/** The share panel and what a platform's answer sets off. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Share data as page script sends it, left open so callers append "}" or a "pic" field first;
     * website ends in "fr=" and the app appends the tag to it.
     */
    private static final String PAGE = "{\"message\":\"m\",\"code\":\"SC7\",\"media\":\"http://static.service.example/m.png\","
            + "\"website\":\"http://www.flowbox.example/baotong/box/s?fr=\"";
    /**
     * Looked up by the same descriptor string, so the tests read the panel state the app set
     * through it.
     */
    private final UMSocialService panel = UMServiceFactory.getUMSocialService("com.Telephonybox");

    @Before
    public void setUp() throws Exception {
        TestSupport.app();
        TestSupport.server();
        // Events from earlier tests are cleared so counts start at zero.
        StatService.clearEvents();
    }

    private static boolean toastShown(View v) {
        // Searches the view tree depth-first for a TextView whose text begins with the
        // share-success text.
        if (v instanceof TextView) return ((TextView) v).getText().toString().startsWith("分享成功");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (toastShown(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    private boolean toastShown(android.app.Activity a) {
        // The toast is not part of the activity's layout, so every view added through its window
        // manager is searched.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
            if (toastShown(v)) return true;
        return false;
    }

    private String url(SHARE_MEDIA m) {
        return panel.getShareContent(m).getTargetUrl();
    }

    private void callShare(WebView webView, String data) {
        ((JsToAndroid) shadowOf(webView).getJavascriptInterface("ZYCBOX")).share(data);
        TestSupport.idle();
        // Fails unless the share call opened the panel.
        assertTrue(panel.isShareOpened());
    }

    /**
     * The menu share offers only WeChat, Moments, QQ and Qzone, tagged fr=normal_share_ plus the
     * suffix (Moments gets "…fr=normal_share_wxgroup"), with text and image taken from resources.
     */
    @Test
    public void slidingMenuShareOffersWeChatAndQqAndASharedAnswerShowsTheToastAndCountsTheTag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().showMenu();
        main.findViewById(R.id.slidingmenu_share_btn).performClick();
        TestSupport.idle();

        assertTrue(panel.isShareOpened());
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE),
                panel.getConfig().getPlatforms());
        assertTrue(panel.getConfig().getRemovedPlatforms().containsAll(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT)));
        String site = "http://www.flowbox.example/baotong/box/llbox?fr=normal_share_";
        assertEquals(site + "wx", url(SHARE_MEDIA.WEIXIN));
        assertEquals(site + "wxgroup", url(SHARE_MEDIA.WEIXIN_CIRCLE));
        assertEquals(site + "qq", url(SHARE_MEDIA.QQ));
        assertEquals(site + "qqgroup", url(SHARE_MEDIA.QZONE));
        BaseShareContent moments = panel.getShareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals(main.getString(R.string.share_media), moments.getShareImage().getUrl());
        assertEquals(main.getString(R.string.share_content), moments.getShareContent());
        assertFalse(toastShown(main));

        // answer returns whether the panel took the answer; 200 is the shared result.
        assertTrue(panel.answer(SHARE_MEDIA.WEIXIN_CIRCLE, 200));
        TestSupport.idle();
        assertTrue(toastShown(main));
        assertEquals(1, StatService.getEvents().size());
        assertEquals("share_official", StatService.getEvents().get(0).name);
        assertEquals("normal_share_wxgroup", StatService.getEvents().get(0).prop.getProperty("normal_share_wxgroup"));
        // Idles a fixed while so a late upload would be recorded; the menu share sends none.
        TestSupport.idleUntil(() -> false, 300);
        assertEquals(Collections.emptyList(), ApiServer.shares());
    }

    /**
     * With a "pic" field, Moments shares the bundled wxshare image and no text; without it, the
     * media url is the image. The website gets buysucc_share_ plus the suffix.
     */
    @Test
    public void aMainPageShareUploadsTheCodeOnlyWhenThePlatformAnswersShared() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) main.findViewById(R.id.viewpager).findViewById(R.id.webView);
        callShare(webView, PAGE + ",\"pic\":\"p.png\"}");
        String site = "http://www.flowbox.example/baotong/box/s?fr=buysucc_share_";
        assertEquals(site + "wx", url(SHARE_MEDIA.WEIXIN));
        assertEquals(site + "qqgroup", url(SHARE_MEDIA.QZONE));
        BaseShareContent moments = panel.getShareContent(SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals(site + "wxgroup", moments.getTargetUrl());
        assertEquals(R.drawable.wxshare, moments.getShareImage().getResId());
        assertNull(moments.getShareContent());

        // 40000 is not 200, so no toast, upload or event follows.
        assertTrue(panel.answer(SHARE_MEDIA.QQ, 40000));
        TestSupport.idleUntil(() -> false, 300);
        assertFalse(toastShown(main));
        assertEquals(Collections.emptyList(), ApiServer.shares());
        assertEquals(0, StatService.getEvents().size());

        callShare(webView, PAGE + "}");
        assertEquals("http://static.service.example/m.png", panel.getShareContent(SHARE_MEDIA.WEIXIN_CIRCLE).getShareImage().getUrl());
        assertTrue(panel.answer(SHARE_MEDIA.QQ, 200));
        // The upload carries the code field, SC7, and is sent only after the 200 answer.
        assertTrue(TestSupport.idleUntil(() -> ApiServer.shares().size() == 1, 5000));
        assertEquals("SC7", ApiServer.shares().get(0));
        assertTrue(toastShown(main));
        assertEquals("buysucc_share_qq", StatService.getEvents().get(0).prop.getProperty("buysucc_share_qq"));
    }

    /**
     * A page opened through CommonWebViewActivity from its parameter JSON tags urls with
     * order_share_, e.g. QQ gets "…fr=order_share_qq", and a Qzone answer logs
     * order_share_qqgroup.
     */
    @Test
    public void anOrderPageShareUploadsTheCodeWithTheOrderTag() {
        Intent intent = new Intent().putExtra("parameter", "{\"title\":\"t\",\"url\":\"http://www.flowbox.example/baotong/box/o\"}");
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        callShare(page.getmWebViewFragment().getJsWebView(), PAGE + "}");
        assertEquals("http://www.flowbox.example/baotong/box/s?fr=order_share_qq", url(SHARE_MEDIA.QQ));
        assertTrue(panel.answer(SHARE_MEDIA.QZONE, 200));
        assertTrue(TestSupport.idleUntil(() -> ApiServer.shares().size() == 1, 5000));
        assertTrue(toastShown(page));
        assertEquals("order_share_qqgroup", StatService.getEvents().get(0).prop.getProperty("order_share_qqgroup"));
    }
}
