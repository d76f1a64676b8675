/*
 * Drives payments the way page script does, by calling the ZYCBOX JavaScript interface of the
 * flow, coupon and fee pages of a freshly set-up MainActivity, then walking the pay-choice dialog
 * into a PayDialog. Alipay outcomes are set on PayTask before confirming. WeChat outcomes are set
 * on WXAPIFactory and delivered by building the WXPayEntryActivity the app starts, while
 * WxPayServer and ApiServer record what the app sent. Each test then checks the page loaded or
 * activity started, the order ids kept in Preferences, the pay date, the order red circle and any
 * broadcast. The helpers idle the main looper, so dialogs and loads the app posted have appeared
 * before they are read.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dialog.PaySelectDialog;
import com.quarevex.MainWebviewFragment;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.wxapi.WXPayEntryActivity;
import com.ralvavo.network.ApiUrl;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.WxPayServer;

/** Payments a main page starts through its ZYCBOX bridge, paid (or not) by Alipay or WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Base of every page url the payments lead to; assertions append the path, e.g. SHOP +
     * "box/success".
     */
    private static final String SHOP = "http://www.shop.example/baotong/";
    /**
     * Text of the toast the bridge shows when it will not start a payment, seen for empty data as
     * well as with the network down.
     */
    private static final String NO_NET = "网络连接不可用，请检测网络设置！";
    /**
     * Flow order: flowprice 10.0 becomes Alipay's total_fee "10.00" and WeChat's "1000" in cents,
     * and boxbean 3.0 is passed on to the success page.
     */
    private static final String FLOW = "{\"orderId\":\"F100\",\"good\":{\"flowprice\":10.0,\"boxbean\":3.0}}";
    /**
     * Fee order: fareprice 30.0 becomes Alipay's total_fee "30.00".
     */
    private static final String FEE = "{\"orderId\":\"P200\",\"boxFare\":{\"fareprice\":30.0}}";
    /**
     * Coupon order: id is the trade number, and fee 5.0 becomes WeChat's total_fee "500".
     */
    private static final String COUPON = "{\"id\":\"C300\",\"fee\":5.0}";
    private TheApplication app;
    private MainActivity main;
    /**
     * Pages at pager positions 0, 1 and 3, looked up in setUp.
     */
    private MainWebviewFragment flow, coupon, fee;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server().setLauncher(null);
        Preferences.setShowLoginRedCircle(app, false); // the title bar's menu icon then shows only the order circle
        // setup() runs create, start and resume, so the pager and its pages exist; idling
        // afterwards lets posted work such as the first page loads finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        flow = page(0);
        coupon = page(1);
        fee = page(3);
    }

    private MainWebviewFragment page(int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the fragment at that position, the page whose WebView the
        // helpers below read.
        return (MainWebviewFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static MainWebviewFragment.JsToAndroidMain bridge(MainWebviewFragment page) {
        // The object registered under "ZYCBOX" is the one page script calls, so calling its
        // methods here acts as the page would.
        return (MainWebviewFragment.JsToAndroidMain) shadowOf((WebView) page.getJsWebView()).getJavascriptInterface("ZYCBOX");
    }

    /** The url the page last loaded, without the app version JsWebView appends. */
    private static String loaded(MainWebviewFragment page) {
        // The pattern drops only a v parameter that ends the url: "…?buyorderid=F100&v=7" becomes
        // "…?buyorderid=F100", while a v followed by another parameter stays.
        return shadowOf((WebView) page.getJsWebView()).getLastLoadedUrl().replaceFirst("[?&]v=[^&]*$", "");
    }

    private PaySelectDialog choice() {
        // Idling first lets a dialog the bridge posted be shown before it is looked up; the test
        // fails unless the latest dialog is a showing PaySelectDialog.
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PaySelectDialog && d.isShowing());
        return (PaySelectDialog) d;
    }

    /** Picks WeChat or keeps Alipay and confirms: the PayDialog opened pays. */
    private Dialog confirm(PaySelectDialog choice, boolean weChat) {
        // Confirming must close the choice and leave a showing PayDialog as the latest dialog,
        // which is returned so callers can wait for it to close.
        if (weChat) choice.findViewById(R.id.wxpay_select_btn).performClick();
        choice.findViewById(R.id.confirmpay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog && pay.isShowing());
        assertFalse(choice.isShowing());
        return pay;
    }

    /** WeChat answers through WXPayEntryActivity (after the unified order); the PayDialog closes. */
    private void weChatAnswers(Dialog pay) {
        // The intent the app started for WXPayEntryActivity is taken from the started-activity
        // queue and the activity built from it, which delivers the answer set on WXAPIFactory.
        Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
        closed(pay);
    }

    private static void closed(Dialog pay) {
        // Idles repeatedly until the PayDialog is gone or the bound runs out; a dialog still
        // showing fails the test.
        assertTrue(TestSupport.idleUntil(() -> !pay.isShowing(), 5000));
    }

    private Intent started(Class<?> activity) {
        Intent next;
        // Skips started intents for other activities until one names the wanted class; null means
        // none arrived within the wait, and the assert reports the class name.
        do next = TestSupport.nextStarted(20000);
        while (next != null && !next.getComponent().getClassName().equals(activity.getName()));
        assertNotNull(activity.getName(), next);
        return next;
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With this package registered the app finds WeChat installed; without it, choosing WeChat
        // only shows a toast, as weChatNotInstalledShowsItsToastAndPaysNothing checks.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    private boolean boughtBroadcast() {
        // True when any recorded broadcast carries the purchase-success action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("_box_user_buy_success".equals(i.getAction())) return true;
        return false;
    }

    /** The order red circle, shown in the menu and on the title bar's menu icon. */
    private void assertRedCircle(boolean on) {
        assertEquals(on, Preferences.isShowOrderRedCircle(app));
        // The circle is checked in three places: the stored flag, the sliding menu dot (VISIBLE or
        // GONE) and the resource the title icon's background was created from.
        assertEquals(on ? View.VISIBLE : View.GONE, main.findViewById(R.id.slidingmenu_red_circle_iv).getVisibility());
        View icon = main.findViewById(R.id.ebaotong_titlebar_icon_imageview);
        assertEquals(on ? R.drawable.menu_btn_red_selector : R.drawable.menu_btn_selector,
                shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    /**
     * The choice opens with Alipay ticked and the tick follows each select button. A second paid
     * flow order appends its id, so ["F100"] becomes ["F100","F101"], while the pay date keeps the
     * value from the first payment.
     */
    @Test
    public void flowOrderPaidByAlipay() {
        assertEquals(0, Preferences.getPayDate(app));
        bridge(flow).alipay(FLOW);
        PaySelectDialog choice = choice();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.alipay_ok_iv).getVisibility());
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.wxpay_ok_iv).getVisibility());
        choice.findViewById(R.id.wxpay_select_btn).performClick();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.wxpay_ok_iv).getVisibility());
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.alipay_ok_iv).getVisibility());
        choice.findViewById(R.id.alipay_select_btn).performClick();
        // Set before confirming; with "9000" the payment succeeds here, while in the unpaid test,
        // with no answer set, it leads to the error page.
        PayTask.setPayAnswer("9000");
        closed(confirm(choice, false));
        assertTrue(PayTask.lastOrder().contains("out_trade_no=\"F100\"&subject=\"流量充值\""));
        assertTrue(PayTask.lastOrder().contains("total_fee=\"10.00\"&notify_url=\"" + ApiUrl.NOTIFY_URL + "\""));
        // Flow success loads into the same page, with buyorderid from orderId and boxbean from
        // good.boxbean.
        assertEquals(SHOP + "box/paysuccess2?buyorderid=F100&boxbean=3.0", loaded(flow));
        assertEquals("F100", Preferences.getOrderId(app));
        assertEquals("[\"F100\"]", Preferences.getRecordDataJsonOrderIds(app));
        assertRedCircle(true);
        long firstPay = Preferences.getPayDate(app);
        assertNotEquals(0, firstPay);

        bridge(flow).alipay(FLOW.replace("F100", "F101"));
        PayTask.setPayAnswer("9000");
        closed(confirm(choice(), false));
        assertEquals("[\"F100\",\"F101\"]", Preferences.getRecordDataJsonOrderIds(app));
        assertEquals(firstPay, Preferences.getPayDate(app));
    }

    /**
     * A paid fee order does not load into the fee page: it starts BuyFlowChildrenActivity with the
     * success url, records its id in the fee list only (the flow list stays "") and turns the
     * circle on.
     */
    @Test
    public void feeOrderPaidByAlipay() {
        assertRedCircle(false);
        bridge(fee).alipayfee(FEE);
        PayTask.setPayAnswer("9000");
        closed(confirm(choice(), false));
        // Fee orders carry their own notify url, and fareprice 30.0 is formatted with two
        // decimals.
        assertTrue(PayTask.lastOrder().contains("total_fee=\"30.00\"&notify_url=\"" + ApiUrl.NOTIFY_FEE_URL + "\""));
        assertEquals(SHOP + "box/success", started(BuyFlowChildrenActivity.class).getStringExtra("url"));
        assertEquals("[\"P200\"]", Preferences.getRecordDataJsonOrderIdsForFee(app));
        assertEquals("", Preferences.getRecordDataJsonOrderIds(app));
        assertRedCircle(true);
        assertNotEquals(0, Preferences.getPayDate(app));
    }

    /**
     * WeChat pays after a unified order reaches WxPayServer, whose total_fee is in cents, so fee
     * 5.0 is sent as "500".
     */
    @Test
    public void couponPaidByWeChatAfterItsUnifiedOrder() {
        installWeChat();
        bridge(coupon).buycoupon(COUPON);
        PaySelectDialog choice = choice();
        // Cleared once the choice shows, so boughtBroadcast sees only what the WeChat payment
        // sends.
        shadowOf(app).clearBroadcastIntents();
        // With answer 0 the coupon page then loads its return url with ret=true.
        WXAPIFactory.setPayAnswer(0);
        weChatAnswers(confirm(choice, true));
        List<Map<String, String>> orders = WxPayServer.orders();
        assertEquals(1, orders.size());
        assertEquals("C300", orders.get(0).get("out_trade_no"));
        assertEquals("500", orders.get(0).get("total_fee"));
        assertEquals(ApiUrl.WX_COUPON_NOTIFY_URL, orders.get(0).get("notify_url"));
        assertEquals(SHOP + "goodsflow/coupon_buy/return?ret=true&orderId=C300", loaded(coupon));
        assertTrue(boughtBroadcast());
        assertRedCircle(true);
        assertNotEquals(0, Preferences.getPayDate(app));
    }

    /**
     * Paid through WeChat the flow order ends as with Alipay: same success page, order id and id
     * list; its unified order uses the flow notify url and flowprice 10.0 as "1000".
     */
    @Test
    public void flowOrderPaidByWeChatKeepsItsOrderId() {
        installWeChat();
        bridge(flow).alipay(FLOW);
        WXAPIFactory.setPayAnswer(0);
        weChatAnswers(confirm(choice(), true));
        assertEquals(ApiUrl.WX_NOTIFY_URL, WxPayServer.orders().get(0).get("notify_url"));
        assertEquals("1000", WxPayServer.orders().get(0).get("total_fee"));
        assertEquals(SHOP + "box/paysuccess2?buyorderid=F100&boxbean=3.0", loaded(flow));
        assertEquals("F100", Preferences.getOrderId(app));
        assertEquals("[\"F100\"]", Preferences.getRecordDataJsonOrderIds(app));
        assertRedCircle(true);
    }

    /**
     * With no answer set, every payment here fails. An Alipay failure never writes the id list,
     * leaving "", while WeChat writes the id and list at confirm, before its answer, and its
     * failure takes them off again, leaving "" and "[]". The fee failure opens
     * BuyFlowChildrenActivity with an error url, and after all the failures the circle is off and
     * the pay date still 0.
     */
    @Test
    public void unpaidOrdersLoadTheirErrorPagesAndWeChatTakesTheOrderIdsOffAgain() {
        bridge(flow).alipay(FLOW);
        closed(confirm(choice(), false));
        assertEquals(SHOP + "box/error?buyorderid=F100", loaded(flow));
        assertEquals("", Preferences.getRecordDataJsonOrderIds(app));

        installWeChat();
        bridge(flow).alipay(FLOW);
        Dialog pay = confirm(choice(), true);
        assertEquals("F100", Preferences.getOrderId(app));
        assertEquals("[\"F100\"]", Preferences.getRecordDataJsonOrderIds(app));
        weChatAnswers(pay);
        assertEquals(SHOP + "box/error?buyorderid=F100", loaded(flow));
        assertEquals("", Preferences.getOrderId(app));
        assertEquals("[]", Preferences.getRecordDataJsonOrderIds(app));

        bridge(fee).alipayfee(FEE);
        pay = confirm(choice(), true);
        assertEquals("[\"P200\"]", Preferences.getRecordDataJsonOrderIdsForFee(app));
        weChatAnswers(pay);
        assertEquals(SHOP + "box/error?buyorderid=", started(BuyFlowChildrenActivity.class).getStringExtra("url"));
        assertEquals("[]", Preferences.getRecordDataJsonOrderIdsForFee(app));

        bridge(coupon).buycoupon(COUPON);
        closed(confirm(choice(), false));
        assertEquals(SHOP + "goodsflow/coupon_buy/return?ret=false&orderId=C300", loaded(coupon));
        assertRedCircle(false);
        assertEquals(0, Preferences.getPayDate(app));
    }

    /**
     * Each empty payload is refused with the no-network toast even while online, one toast per
     * call, three in all. With mobile and Wi-Fi both disconnected, valid orders are refused with a
     * toast each and no dialog opens. Back online, unreadable data opens no dialog but goes
     * straight to each page's failure target.
     */
    @Test
    public void emptyDataOrNoNetworkStopWithAToastAndBadDataLoadsTheErrorPage() {
        bridge(flow).alipay("");
        bridge(fee).alipayfee("");
        bridge(coupon).buycoupon("");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are marked disconnected; aWifiOnlyDeviceIsOnline shows one connected type is
        // enough to pass the network check.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        bridge(flow).alipay(FLOW);
        assertEquals(4, ShadowToast.shownToastCount());
        bridge(fee).alipayfee(FEE);
        assertEquals(5, ShadowToast.shownToastCount());
        bridge(coupon).buycoupon(COUPON);
        TestSupport.idle();
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Wi-Fi alone connected brings the network back for the bad-data calls below.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bridge(flow).alipay("not an order");
        bridge(fee).alipayfee("not an order");
        bridge(coupon).buycoupon("not an order");
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SHOP + "box/error?buyorderid=", loaded(flow));
        assertEquals(SHOP + "box/error?buyorderid=", started(BuyFlowChildrenActivity.class).getStringExtra("url"));
        assertEquals(SHOP + "goodsflow/coupon_buy/return?ret=false&orderId=", loaded(coupon));
    }

    /**
     * Without WeChat installed, confirming the WeChat choice shows the install toast and keeps the
     * choice as the latest, still showing dialog; no order id is saved and no unified order
     * reaches WxPayServer.
     */
    @Test
    public void weChatNotInstalledShowsItsToastAndPaysNothing() {
        bridge(flow).alipay(FLOW);
        PaySelectDialog choice = choice();
        choice.findViewById(R.id.wxpay_select_btn).performClick();
        choice.findViewById(R.id.confirmpay).performClick();
        assertEquals("只有安装了微信客户端的用户才能用微信支付哦！", ShadowToast.getTextOfLatestToast());
        assertSame(choice, ShadowDialog.getLatestDialog());
        assertTrue(choice.isShowing());
        assertEquals("", Preferences.getOrderId(app));
        assertTrue(WxPayServer.orders().isEmpty());
    }

    /**
     * Closing the flow choice reports F100 to ApiServer as a failed order. Closing the coupon
     * choice with Back instead loads the coupon failure page and reports nothing, so the failed
     * list stays just F100.
     */
    @Test
    public void closingTheChoiceFailsTheFlowOrderAndReturnsTheCoupon() {
        bridge(flow).alipay(FLOW);
        PaySelectDialog choice = choice();
        choice.findViewById(R.id.close_dialog_btn).performClick();
        assertFalse(choice.isShowing());
        assertTrue(TestSupport.idleUntil(() -> ApiServer.failedOrders().contains("F100"), 5000));

        bridge(coupon).buycoupon(COUPON);
        PaySelectDialog couponChoice = choice();
        // Dialog treats Back as pressed on the up event that follows a down, so both are sent.
        couponChoice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        couponChoice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        assertFalse(couponChoice.isShowing());
        assertEquals(SHOP + "goodsflow/coupon_buy/return?ret=false&orderId=C300", loaded(coupon));
        assertEquals(List.of("F100"), ApiServer.failedOrders());
    }

    /**
     * Empty data gives the no-network toast and leaves the circle off; a flow order marks the
     * payment done with no dialog at all: circle on, pay date set, purchase broadcast sent.
     */
    @Test
    public void payflowSuccessMarksThePaymentThePageCompleted() {
        bridge(flow).payflowSuccess("");
        assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertRedCircle(false);

        bridge(flow).payflowSuccess(FLOW);
        TestSupport.idle();
        assertRedCircle(true);
        assertNotEquals(0, Preferences.getPayDate(app));
        assertTrue(boughtBroadcast());
    }

    /**
     * A unified order names its own return url, which gets ret and the order id appended: paid
     * through Alipay it is "…unified/return?ret=true&id=U1", and a WeChat failure or closing the
     * choice both give ret=false.
     */
    @Test
    public void unifiedPayLoadsTheReturnUrlPaidOrNot() {
        String order = "{\"id\":\"U1\",\"return_url\":\"" + SHOP + "unified/return\",\"subject\":\"流量包\",\"body\":\"1G\","
                + "\"total_fee\":9.9,\"notify_url\":\"" + SHOP + "unified/notify\",\"prepayid\":\"wx2015\"}";
        bridge(coupon).unifiedPay(order);
        PayTask.setPayAnswer("9000");
        choice().findViewById(R.id.confirmpay).performClick();
        assertTrue(TestSupport.idleUntil(() -> loaded(coupon).contains("unified/return"), 5000));
        assertEquals(SHOP + "unified/return?ret=true&id=U1", loaded(coupon));

        installWeChat();
        bridge(coupon).unifiedPay(order);
        PaySelectDialog choice = choice();
        choice.findViewById(R.id.wxpay_select_btn).performClick();
        choice.findViewById(R.id.confirmpay).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
        assertTrue(TestSupport.idleUntil(() -> loaded(coupon).endsWith("ret=false&id=U1"), 5000));

        // Loading another page first replaces the last loaded url, so the check below passes only
        // if closing the choice loads the return url again.
        coupon.LoadUrl(ApiUrl.COUPON_SHOP);
        bridge(coupon).unifiedPay(order);
        choice().findViewById(R.id.close_dialog_btn).performClick();
        TestSupport.idle();
        assertEquals(SHOP + "unified/return?ret=false&id=U1", loaded(coupon));
    }

    /**
     * With only Wi-Fi connected, the bad order passes the network check and loads the coupon
     * failure page instead of showing the toast.
     */
    @Test
    public void aWifiOnlyDeviceIsOnline() {
        TestSupport.wifiOnly();
        bridge(coupon).buycoupon("not an order");
        TestSupport.idle();
        assertEquals(SHOP + "goodsflow/coupon_buy/return?ret=false&orderId=", loaded(coupon));
    }
}
