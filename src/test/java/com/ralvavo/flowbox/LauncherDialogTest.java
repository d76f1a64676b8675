/*
 * Drives the dialog MainActivity builds from the server's launcher data. It has one image page per
 * item, a dot per page when there are several, and an optional action button. Each test builds a
 * MainActivity and waits for a new AlertDialog whose pager has pages. The pager, dots and button
 * are kept in fields for the assertions. The stub server's launcher JSON sets the content, and its
 * request log shows how often the launcher and images are fetched.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavo.datacenter.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ApiServer;

/** The launcher dialog MainActivity builds from laucher/info on its first resume. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDialogTest {
    private TheApplication app;
    private ViewPager pager;
    private LinearLayout dots;
    private Button button;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
    }

    /**
     * The dialog shown before setup is remembered, so the wait ends only on a newly built dialog,
     * not one left from an earlier open in the same test. The pager must also have children,
     * meaning the pages are filled in before the fields are read.
     */
    private AlertDialog open(ActivityController<MainActivity> main) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.setup();
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ((ViewPager) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.viewPager)).getChildCount() > 0, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        pager = (ViewPager) dialog.findViewById(R.id.viewPager);
        dots = (LinearLayout) dialog.findViewById(R.id.dotLayout);
        button = (Button) dialog.findViewById(R.id.btnAction);
        return dialog;
    }

    @Test
    public void theFirstResumeShowsOnePagePerItemWithDotsAndTheLoginButtonAndNotAgain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        AlertDialog dialog = open(main);
        assertFalse(Preferences.getIntroductionShowFlag(app));
        assertTrue(Preferences.isShowLoginRedCircle(app));
        // The stub server's default launcher holds two items, which gives two pages and two dots.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("立即登录", button.getText().toString());

        ImageView linked = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Each page holds a decoded bitmap 120 pixels wide. Only a page whose item has a link
            // gets a click listener, so linked ends up as that page.
            assertEquals(120, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
            if (page.hasOnClickListeners()) linked = page;
        }
        linked.performClick();
        Intent web = TestSupport.nextStarted(1000);
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen receives its URL and title together as one JSON string in the "parameter"
        // extra.
        JSONObject parameter = new JSONObject(web.getStringExtra("parameter"));
        assertEquals("http://www.service.example/baotong/box/coupon_shop?_usr=client&operate=sale_on", parameter.getString("url"));
        assertEquals("流量盒子", parameter.getString("title"));

        // The default button opens the login screen and dismisses the dialog in the same click.
        button.performClick();
        assertEquals(LoginFragmentActivity.class.getName(), TestSupport.nextStarted(1000).getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // A second resume of the same activity does not fetch the launcher again: the server log
        // still holds a single request.
        main.pause().resume();
        TestSupport.idle();
        assertEquals(1, ApiServer.requests("/baotong/laucher/info").size());
    }

    @Test
    public void oneItemHasNoDotsAndTheButtonFollowsShowAndAction() {
        // A single item gives no dots. show false hides the button, and an empty link leaves the
        // page without a click listener.
        ApiServer.setLauncher("{\"button\":{\"show\":false,\"text\":\"去看看\",\"action\":\"login\"},\"item\":[{\"img\":\"launcher-2.png\",\"link\":\"\"}]}");
        open(Robolectric.buildActivity(MainActivity.class));
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(pager.getChildAt(0).hasOnClickListeners());

        // A second MainActivity is built with the flag set again and a launcher whose button has
        // the close action. That click only dismisses the dialog, so nothing is started within 200
        // ms.
        Preferences.setIntroductionShowFlag(app, true);
        ApiServer.setLauncher("{\"button\":{\"show\":true,\"text\":\"知道了\",\"action\":\"close\"},\"item\":[{\"img\":\"launcher-2.png\",\"link\":\"\"}]}");
        AlertDialog dialog = open(Robolectric.buildActivity(MainActivity.class));
        assertEquals("知道了", button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        assertNull(TestSupport.nextStarted(200));
    }

    @Test
    public void leavingWhileTheImagesDownloadShowsNoDialogLater() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // The server answers nothing while the test holds its lock: the screen is left before the launcher arrives.
        synchronized (ApiServer.class) {
            // Setup, the Back key and destroy all run while the server is held. The activity is
            // therefore gone before any launcher reply arrives.
            main.setup();
            main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.pause().stop().destroy();
        }
        // Once the lock is released, the server answers. The test waits until the dialog object
        // exists and both image downloads have been requested. It then idles 300 ms more, so a
        // late call to show would have run.
        assertTrue(TestSupport.idleUntil(() -> main.get().dialog != null && ApiServer.requests("/img/app-images/").size() == 2, 5000));
        TestSupport.idleUntil(() -> false, 300);
        // The dialog was built after destroy but never shown.
        assertFalse(main.get().dialog.isShowing());
    }
}
