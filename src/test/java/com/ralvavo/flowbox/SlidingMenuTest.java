/*
 * Drives the main screen's sliding menu under Robolectric. Each test builds a fresh MainActivity
 * and opens its menu through openMenu. It then taps buttons through tap, which checks the class of
 * the started screen and returns its intent so the extras can be checked. setUp resets the app's
 * statics, reseeds ApiServer and turns the introduction flag off before anything is built. The
 * red-circle test changes Preferences flags and then fires the pay-success observable's
 * dataChange, checking that the order circle and the title-bar icon change only after that call.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralvavo.common.flowquery.FlowQueryActivity;
import com.ralvavo.datacenter.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sliding menu's buttons (share: ShareTest, online service: FeedbackTest) and its red circles. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
    private TheApplication app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        Preferences.setIntroductionShowFlag(app, false);
    }

    /**
     * Each call builds a new MainActivity and replaces main; idle lets posted work and server
     * answers run before the menu is shown.
     */
    private void openMenu() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        main.getSlidingMenu().showMenu();
    }

    /**
     * Waits up to one second for the activity the click started; if nothing starts, next is null
     * and getComponent throws a NullPointerException.
     */
    private Intent tap(int id, Class<?> screen) {
        main.findViewById(id).performClick();
        Intent next = TestSupport.nextStarted(1000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Flattens the parameter JSON extra to "title url contact", e.g. the record button gives its
     * title, the consumption url and 0.
     */
    private static String parameter(Intent intent) throws Exception {
        JSONObject p = new JSONObject(intent.getStringExtra("parameter"));
        return p.getString("title") + " " + p.getString("url") + " " + p.getInt("contact");
    }

    @Test
    public void eachButtonOpensItsScreenWithTheUrlAndTitleItBuilds() throws Exception {
        // With an order id set, the record url ends in ?buyorderid= followed by that id, keeping
        // the double slash before box as built.
        Preferences.setOrderId(app, "B20150301");
        openMenu();
        assertEquals("消费记录 http://www.flowbox.example/baotong//box/consumption?buyorderid=B20150301 0",
                parameter(tap(R.id.slidingmenu_record_btn, CommonWebViewActivity.class)));
        assertEquals("关于我们 http://www.flowbox.example/baotong/box/aboutus_v2?v=2.0.2 1",
                parameter(tap(R.id.slidingmenu_about_btn, CommonWebViewActivity.class)));
        assertEquals("http://www.flowbox.example/baotong/goodsfee/list",
                tap(R.id.slidingmenu_paytalkfee_btn, BuyFlowChildrenActivity.class).getStringExtra("url"));
        assertEquals("http://www.flowbox.example/baotong/goodsflow/coupon_onsale",
                tap(R.id.slidingmenu_coupon_onsale_btn, BuyFlowChildrenActivity.class).getStringExtra("url"));
        tap(R.id.slidingmenu_flowquery_btn, FlowQueryActivity.class);

        // An empty order id gives the bare consumption url, with no empty buyorderid query.
        Preferences.setOrderId(app, "");
        assertEquals("消费记录 http://www.flowbox.example/baotong//box/consumption 0",
                parameter(tap(R.id.slidingmenu_record_btn, CommonWebViewActivity.class)));
    }

    /**
     * The resource id the title-bar icon's background was created from, which tells the red
     * selector from the plain one.
     */
    private int icon() {
        return shadowOf(main.findViewById(R.id.ebaotong_titlebar_icon_imageview).getBackground()).getCreatedFromResId();
    }

    private int orderCircle() {
        return main.findViewById(R.id.slidingmenu_red_circle_iv).getVisibility();
    }

    @Test
    public void redCirclesFollowTheFlagsAndThePaySuccessObservableAndRecordsClearTheOrderOne() {
        openMenu();
        // With the seed preferences the login tag view exists, the order circle is gone and the
        // icon uses the red selector.
        assertNotNull(main.findViewById(R.id.tag_login));
        assertEquals(View.GONE, orderCircle());
        assertEquals(R.drawable.menu_btn_red_selector, icon());

        // Setting the flag alone does not show the circle; the check follows the observable's
        // dataChange.
        Preferences.setShowOrderRedCircle(app, true);
        app.getmPaySuccessObservable().dataChange();
        assertEquals(View.VISIBLE, orderCircle());
        // Opening consumption records hides the order circle again, while the icon stays red
        // because the login flag is still set.
        tap(R.id.slidingmenu_record_btn, CommonWebViewActivity.class);
        assertEquals(View.GONE, orderCircle());
        assertEquals(R.drawable.menu_btn_red_selector, icon());

        // With the login flag off, notifying observers switches the icon to the plain selector,
        // and a newly built MainActivity has no login tag view.
        Preferences.setShowLoginRedCircle(app, false);
        app.getmPaySuccessObservable().dataChange();
        assertEquals(R.drawable.menu_btn_selector, icon());
        openMenu();
        assertNull(main.findViewById(R.id.tag_login));
        assertEquals(R.drawable.menu_btn_selector, icon());
    }
}
