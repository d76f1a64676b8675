/*
 * Robolectric tests that call the page bridge registered as "ZYCBOX" the way page script would.
 * setUp opens a BuyFlowChildrenActivity child page and takes its web view and bridge object. Each
 * test then calls bridge methods through WebScreensTest.call and checks the effect: the Activity
 * or intent started, the last javascript: URL loaded back into the web view, the broadcast sent,
 * the statistics events recorded, the clipboard, or the contact chosen from the Contacts provider
 * defined here.
 */
package com.ralvavo.flowbox;

import static com.ralvavo.flowbox.WebScreensTest.call;
import static com.ralvavo.flowbox.WebScreensTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;

import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.yShared;
import com.tencent.stat.StatService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ZYCBOX bridge (JsToAndroid and MainWebviewFragment.JsToAndroidMain) called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private TheApplication app;
    private BuyFlowChildrenActivity page;
    private WebView web;
    private Object bridge;

    @Before
    public void setUp() {
        app = TestSupport.app();
        // The child page gets a URL and a backType of "back"; BridgeTest.back later expects this
        // page to finish.
        Intent intent = new Intent(app, BuyFlowChildrenActivity.class).putExtra("url", "http://www.shop.example/baotong/box/detail").putExtra("backType", "back");
        page = Robolectric.buildActivity(BuyFlowChildrenActivity.class, intent).setup().get();
        web = WebScreensTest.childWeb(page);
        // The bridge object is looked up under the name page script uses, so the calls below go
        // through the same interface a page reaches.
        bridge = shadowOf(web).getJavascriptInterface("ZYCBOX");
    }

    private Intent started(String className) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents without a component, such as the dial intent, are checked by their action; all
        // others by their target class name.
        assertEquals(className, next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        return next;
    }

    private String broadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns the action of the most recent broadcast the application sent.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void theBridgeOpensScreens() throws Exception {
        call(bridge, "startupLocalActivity", "com.ralvavo.flowbox.RecordActivity");
        started(RecordActivity.class.getName());
        call(bridge, "startCommonWebView", "{\"title\":\"t\",\"url\":\"box/a\"}");
        // startCommonWebView passes the page's JSON through unchanged in the "parameter" extra.
        assertEquals("{\"title\":\"t\",\"url\":\"box/a\"}", started(CommonWebViewActivity.class.getName()).getStringExtra("parameter"));
        call(bridge, "login");
        started(LoginFragmentActivity.class.getName());
        call(bridge, "callup", "10086");
        // callup opens the dialer with a tel: URI and does not place the call.
        assertEquals("tel:10086", started(Intent.ACTION_DIAL).getDataString());

        // userorders needs a stored order id; it builds the consumption URL with buyorderid=A7,
        // uses the record title and clears the red-circle flag.
        Preferences.setOrderId(app, "A7");
        Preferences.setShowOrderRedCircle(app, true);
        call(bridge, "userorders");
        JSONObject p = new JSONObject(started(CommonWebViewActivity.class.getName()).getStringExtra("parameter"));
        assertEquals("http://www.shop.example/baotong//box/consumption?buyorderid=A7", p.getString("url"));
        assertEquals(app.getString(R.string.record_title), p.getString("title"));
        assertTrue(!Preferences.isShowOrderRedCircle(app));

        call(bridge, "startInbrower", "http://www.partner.example/page");
        // startInbrower opens T3rdWebViewActivity. Built from the started intent, it loads the
        // given URL and shows the app name as its title.
        T3rdWebViewActivity third = Robolectric.buildActivity(T3rdWebViewActivity.class, started(T3rdWebViewActivity.class.getName())).setup().get();
        assertEquals("http://www.partner.example/page", last(third.getmWebViewFragment().getJsWebView()));
        assertEquals(app.getString(R.string.app_name), WebScreensTest.text(third, R.id.ebaotong_titlebar_title_textview));

        call(bridge, "back");
        // back finishes the page that hosts the bridge.
        assertTrue(page.isFinishing());
    }

    @Test
    public void pagesOpenOnlyTheScreensMeantForThem() throws Exception {
        // Asking to start MainActivity from a page starts nothing, while RecordActivity in the
        // first test is allowed.
        call(bridge, "startupLocalActivity", "com.ralvavo.flowbox.MainActivity");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theBridgeAnswersThePage() throws Exception {
        // The stored setup time is formatted as yyyy-MM-dd HH:mm:ss and passed to the page's
        // setuptime callback.
        Preferences.setSetupDate(app, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-03-04 05:06:07").getTime());
        call(bridge, "setuptime");
        assertEquals("javascript:setuptime(\"2015-03-04 05:06:07\")", last(web));
        call(bridge, "channelwithversion");
        assertEquals("javascript:channelwithversion(\"official\",\"2.0.2\")", last(web));
        call(bridge, "myorders");
        // With no stored orders, both arguments are empty strings.
        assertEquals("javascript:myorders(\"\",\"\")", last(web));
        Preferences.setRecordDataJsonOrderIds(app, "[\"F1\",\"F2\"]");
        Preferences.setRecordDataJsonOrderIdsForFee(app, "[\"P1\"]");
        call(bridge, "myorders");
        // The stored JSON arrays are joined with commas: ["F1","F2"] becomes "F1,F2", and the fee
        // orders become the second argument.
        assertEquals("javascript:myorders(\"F1,F2\",\"P1\")", last(web));
        yShared.set("isp_select", 3);
        call(bridge, "ispSelect");
        // The stored integer ISP choice 3 reaches the page as the string "3".
        assertEquals("javascript:ispSelect(\"3\")", last(web));
    }

    @Test
    public void theBridgeSendsBroadcastsAndStatistics() throws Exception {
        call(bridge, "exchangeSuccess");
        assertEquals("_ACTION_EXCHANGE_SUCCESS", broadcast());
        call(bridge, "logout");
        assertEquals("_box_user_logout_force", broadcast());
        call(bridge, "broadcast", "flowbox_yue_change");
        assertEquals("flowbox_yue_change", broadcast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The generic broadcast is addressed to this app's own package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());

        // Recorded events are cleared first so the two statistics calls below are the only ones
        // counted.
        StatService.clearEvents();
        call(bridge, "statistics", "{\"eventName\":\"banner_\",\"haschannel\":\"true\",\"label\":\"top\"}");
        call(bridge, "statistics", "{\"eventName\":\"buy\",\"prop\":{\"size\":\"1G\"}}");
        List<StatService.Event> events = StatService.getEvents();
        assertEquals(2, events.size());
        assertEquals("banner_official", events.get(0).name);
        // haschannel "true" appends the channel, so "banner_" becomes "banner_official", and the
        // label becomes the single event argument.
        assertEquals("[top]", events.get(0).args.toString());
        assertEquals("buy", events.get(1).name);
        // With no haschannel, the name is kept as given and the prop map becomes the event's
        // properties.
        assertEquals("1G", events.get(1).prop.getProperty("size"));
    }

    @Test
    public void startAppWithNameStartsAnInstalledAppWithTheWxcodeCopied() throws Exception {
        call(bridge, "startAppWithName", "com.tencent.mm");
        assertEquals("对不起，您没有安装相关应用，无法打开！", ShadowToast.getTextOfLatestToast());
        // Without the package installed, a toast explains this and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers the package, its launcher Activity and a MAIN/LAUNCHER filter so the app's
        // launch intent resolves.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        call(bridge, "startAppWithName", "com.tencent.mm");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Before launching, the bridge copies the wxcode string to the clipboard.
        assertEquals(app.getString(R.string.wxcode), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        started(launcher.getClassName());
    }

    /** The contacts app's provider: contact 1 has one number with a country prefix, contact 2 has two. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Contact lookups under /contacts/ return one row, named Li and flagged as having a
            // phone number, with the id taken from the URI.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[] {uri.getLastPathSegment(), "Li", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"data1"});
            // A phone query whose selection ends in "= 1" gets one number with a country prefix
            // and spaces; any other contact gets two numbers.
            if (selection.endsWith("= 1")) c.addRow(new Object[] {"+86 138 0013 8000"});
            else for (String n : new String[] {"159 1234 5678", "13700137000"}) c.addRow(new Object[] {n});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void pick(int contact) throws Exception {
        call(bridge, "contact");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Only the low 16 bits are compared, because FragmentActivity keeps the caller's request
        // code there; the bridge asks with code 3.
        assertEquals(3, pick.requestCode & 0xffff);
        // Simulates the contacts app returning the chosen contact's URI, then idles so the bridge
        // can query the provider.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contact)));
        TestSupport.idle();
    }

    @Test
    public void contactHandsThePickedNumberToThePage() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        pick(1);
        // With a single number, the prefix and spaces are removed and the number goes straight to
        // the page: "+86 138 0013 8000" becomes "13800138000".
        assertEquals("javascript:contact(\"13800138000\")", last(web));
        pick(2);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // With two numbers, a choice dialog lists both, already normalized, so "159 1234 5678"
        // shows as "15912345678".
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertEquals("15912345678", choice.getListView().getAdapter().getItem(0).toString());
        // Choosing the second item sends "13700137000" to the page.
        shadowOf(choice).clickOnItem(1);
        TestSupport.idle();
        assertEquals("javascript:contact(\"13700137000\")", last(web));
    }
}
