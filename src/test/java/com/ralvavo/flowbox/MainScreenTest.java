/*
 * Checks the main screen's navigation. Bottom tabs switch pager pages and restyle the title bar,
 * swipes leave the page as it is, and the chosen tab survives a stop and restart. Operator tabs
 * store the ISP and pass it to the flow shop page. The title bar's pay-fee button and its popup
 * menu open their screens. setUp turns the introduction off, builds and idles MainActivity, and
 * keeps the controller so tests can drive further lifecycle steps.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quarevex.BuyFlowFragment;
import com.ralvavo.common.titlebar.TitleBar;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.yShared;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen's bottom tabs, title bar and its operator tabs and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;
    private TitleBar titleBar;

    @Before
    public void setUp() throws Exception {
        TheApplication app = TestSupport.app();
        TestSupport.server();
        Preferences.setIntroductionShowFlag(app, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.idle();
        pager = (ViewPager) main.findViewById(R.id.viewpager);
        titleBar = (TitleBar) main.findViewById(R.id.telephone_box_titlebar);
    }

    /**
     * Returns the visibility of the title bar child with the given id.
     */
    private int shown(int id) {
        return titleBar.findViewById(id).getVisibility();
    }

    private String title() {
        return ((TextView) titleBar.findViewById(R.id.ebaotong_titlebar_title_textview)).getText().toString();
    }

    /**
     * Sends a leftward drag across the pager: down at x=300, fourteen moves from 280 to 20 in
     * steps of 20 over 300 ms, then up at 20.
     */
    private void swipe() {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 20; x -= 20) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        TestSupport.idle();
    }

    @Test
    public void bottomTabsMoveThePagerAndRestyleTheTitleBarAndTheTabSurvivesAResume() {
        int[] tabs = {R.id.navi_flowcouple, R.id.navi_flowquery, R.id.navi_payfee, R.id.navi_flowshop};
        int[] buttons = {R.id.navi_flowcouple_btn, R.id.navi_flowquery_btn, R.id.navi_payfee_btn, R.id.navi_flowshop_btn};
        // Tab i leads to pages[i]. titles has no entry for the last tab, the flow shop on page 0,
        // whose title is not checked.
        int[] pages = {1, 2, 3, 0};
        String[] titles = {"流量券", "流量查询", "话费充值"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestSupport.idle();
            assertEquals(pages[i], pager.getCurrentItem());
            for (int b = 0; b < buttons.length; b++) assertEquals(b == i, main.findViewById(buttons[b]).isSelected());
            // The operator tab row shows only on page 0. The pay-fee button shows only on page 1.
            assertEquals(pages[i] == 0 ? View.VISIBLE : View.GONE, shown(R.id.top_tab));
            assertEquals(pages[i] == 1 ? View.VISIBLE : View.GONE, shown(R.id.ebaotong_titlebar_payfee_btn));
            if (pages[i] != 0) assertEquals(titles[i], title());
            // A swipe after each tab leaves the page unchanged.
            swipe();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        assertEquals("更多", titleBar.getBtnPayFee().getText().toString());

        main.findViewById(R.id.navi_payfee).performClick();
        // The pay-fee tab is chosen, then the activity goes through stop, restart and resume. Page
        // 3, its selected button and its title must all remain.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.navi_payfee_btn).isSelected());
        assertEquals("话费充值", title());
    }

    @Test
    public void operatorTabsStoreTheIspAndTellTheFlowShopPage() {
        BuyFlowFragment shop = (BuyFlowFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The stored ISP starts at 2. top_tab2, top_tab3 and top_tab1 store 1, 3 and 2, so a tab's
        // number is not its ISP value. Each click also runs ispSelect with the new value in the
        // shop page.
        assertEquals(2, yShared.getInt("isp_select"));
        int[] tabs = {R.id.top_tab2, R.id.top_tab3, R.id.top_tab1};
        int[] isps = {1, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            titleBar.findViewById(tabs[i]).performClick();
            TestSupport.idle();
            assertEquals(isps[i], yShared.getInt("isp_select"));
            assertEquals("javascript:ispSelect(\"" + isps[i] + "\")", shadowOf(shop.getJsWebView()).getLastLoadedUrl());
        }
    }

    @Test
    public void theFlowShopPageClosesAfterItsViewWasMadeAgain() {
        BuyFlowFragment shop = (BuyFlowFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching rebuilds the shop fragment's view. The test has no assertions:
        // it passes if that and the destroy that follows throw nothing.
        fm.beginTransaction().detach(shop).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(shop).commit();
        fm.executePendingTransactions();
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the pay-fee button and checks that the title bar's popup menu is the one shown. It
     * then performs the menu item with the given id and returns the intent that started.
     */
    private Intent clickMore(int item) {
        titleBar.getBtnPayFee().performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() == titleBar.getPopupMenu());
        titleBar.getPopupMenu().getMenu().performIdentifierAction(item, 0);
        return TestSupport.nextStarted(1000);
    }

    @Test
    public void payFeeOpensTheFeeListAndTheCouponMenuOpensItsPagesOnlyWhenSignedIn() throws Exception {
        titleBar.getBtnPayFee().performClick();
        Intent fee = TestSupport.nextStarted(1000);
        // Away from the coupon page, the same button opens the fee list as a child screen instead
        // of the menu.
        assertEquals(".BuyFlowChildrenActivity", fee.getComponent().getShortClassName());
        assertEquals("http://www.flowbox.example/baotong/goodsfee/list", fee.getStringExtra("url"));

        main.findViewById(R.id.navi_flowcouple).performClick();
        // With no uid stored, all three menu items lead to the login screen.
        for (int item = 1; item <= 3; item++) {
            assertEquals(".LoginFragmentActivity", clickMore(item).getComponent().getShortClassName());
        }

        // With a uid stored, item 1 opens the user's valid coupons. Items 2 and 3 open web screens
        // whose parameter is compared as a literal string, spacing included.
        yShared.set("uid", 1001);
        Intent mine = clickMore(1);
        assertEquals(".FlowCouponWebViewActivity", mine.getComponent().getShortClassName());
        JSONObject p = new JSONObject(mine.getStringExtra("parameter"));
        assertEquals("http://www.flowbox.example/baotong/box/couponmine?coupon_type=valid_coupon", p.getString("url"));
        assertEquals("我的流量券", p.getString("title"));
        String[] expected = {"{\"title\":\"出售中\", \"url\":\"box/coupon_shop?_usr=zyc\"}",
                "{\"title\":\"选择下架商品\", \"url\":\"box/coupon_shop?_usr=zyc&operate=sale_off\"}"};
        for (int item = 2; item <= 3; item++) {
            Intent page = clickMore(item);
            assertEquals(".CommonWebViewActivity", page.getComponent().getShortClassName());
            assertEquals(expected[item - 2], page.getStringExtra("parameter"));
        }
    }
}
