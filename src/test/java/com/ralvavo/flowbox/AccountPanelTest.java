/*
 * Robolectric tests for the account panel at the top of the sliding menu, run against the stub API
 * server. They open MainActivity, sign in through LoginFragmentActivity with the code the server
 * issued, check the balance, coupon count, masked phone and which screens the entries open, then
 * log out through the confirmation dialog. A second test seeds a stored uid and phone directly and
 * checks the masking.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.yShared;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ApiServer;

/** The account panel at the top of the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountPanelTest {
    private TheApplication app;
    private View menu;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the test application and the stub server, and with the
        // introduction flag turned off before MainActivity is built.
        app = TestSupport.app();
        TestSupport.server();
        Preferences.setIntroductionShowFlag(app, false);
    }

    private void openMenu() {
        // Runs MainActivity through its full lifecycle, keeps the menu frame view and lets pending
        // work finish before any assertions.
        menu = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.menu_frame);
        TestSupport.idle();
    }

    private String tap(int id) {
        menu.findViewById(id).performClick();
        // Clicks the view and returns the short class name of the next Activity started, waiting
        // up to 1000 for it, so ".LoginFragmentActivity" means the entry asked for sign-in.
        return TestSupport.nextStarted(1000).getComponent().getShortClassName();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private void assertSignedOut() {
        // Signed out means the pre-login panels are visible and the logout button is gone.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slidingmenu_beforelogin_ll).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.wrap_btn_logout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slidingmenu_money_before_login_ll).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slidingmenu_flowcoupon_before_login_ll).getVisibility());
    }

    @Test
    public void signingInShowsTheAccountAndLoggingOutAsksThenSignsOut() {
        openMenu();
        assertSignedOut();
        // While signed out, both the bean entry and the flow-coupon entry lead to the login
        // screen.
        assertEquals(".LoginFragmentActivity", tap(R.id.wrap_boxbean));
        assertEquals(".LoginFragmentActivity", tap(R.id.slidingmenu_myflowvolume_rl));

        // Sets the session id as page7 so the test can check afterwards that the server dropped
        // the phone tied to that session.
        app.set_jsessionid("JSESSIONID=page7");
        menu.findViewById(R.id.slidingmenu_login_btn).performClick();
        Intent next = TestSupport.nextStarted(1000);
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("13800138000");
        login.findViewById(R.id.btn_code).performClick();
        // Waits until the stub server has issued a code for the number, then types that code as
        // the password.
        assertTrue(TestSupport.idleUntil(() -> ApiServer.codeFor("13800138000") != null, 5000));
        ((EditText) login.findViewById(R.id.et_pwd)).setText(ApiServer.codeFor("13800138000"));
        login.findViewById(R.id.btn_login).performClick();

        // After login, the panel shows the stub server's balance of 25.50 and coupon count of 3;
        // the test polls until both appear.
        assertTrue(TestSupport.idleUntil(() -> text(R.id.slidingmenu_money).equals("25.50")
                && text(R.id.slidingmenu_flowcoupon).equals("3"), 5000));
        // The phone is shown with its middle four digits masked, as the second test checks
        // separately.
        assertEquals("138****8000", text(R.id.slidingmenu_tel));
        assertEquals(View.GONE, menu.findViewById(R.id.slidingmenu_beforelogin_ll).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slidingmenu_money_after_login_ll).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slidingmenu_flowcoupon_after_login_ll).getVisibility());
        // Once signed in, the same two entries open the money and coupon screens instead of login.
        assertEquals(".MyMoneyActivity", tap(R.id.wrap_boxbean));
        assertEquals(".FlowCouponWebViewActivity", tap(R.id.slidingmenu_myflowvolume_rl));

        menu.findViewById(R.id.slidingmenu_logou_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation keeps the user signed in, so the stored uid is still 1001.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1001, yShared.getInt("uid"));
        menu.findViewById(R.id.slidingmenu_logou_btn).performClick();
        // Confirming clears the uid to -1 and restores the signed-out panel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(-1, yShared.getInt("uid"));
        assertSignedOut();
        // Logging out sends exactly one GET /api/logout, and the server then has no phone for
        // session page7.
        assertTrue(TestSupport.idleUntil(() -> ApiServer.requests("/api/logout").equals(List.of("GET /api/logout")), 5000));
        assertNull(ApiServer.sessionPhone("page7"));
    }

    @Test
    public void theStoredPhoneIsMaskedOnlyInItsMiddleFourDigits() {
        // Seeds a signed-in state without the server: 11 digits keep the first 3 and last 4, so
        // 13713701370 shows as 137****1370.
        yShared.set("uid", 1003);
        yShared.set("tel", "13713701370");
        openMenu();
        assertEquals("137****1370", text(R.id.slidingmenu_tel));
    }
}
