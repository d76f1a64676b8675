/*
 * Follows a fresh install from the launcher intent through the splash, the four-page introduction
 * and the main screen with its sliding menu. It also checks the shortcut taken when the
 * introduction flag is off. Each step reads the intent the previous screen started and builds the
 * next activity from it. The stub server is started before each test, because the main screen
 * waits on a dialog it builds after talking to that server.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quarevex.SlidingMenuFragment;
import com.ralvavo.common.introduction.IntroductionActivity;
import com.ralvavo.common.splash.SplashActivity;
import com.ralvavo.datacenter.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch path, as a new user takes it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private TheApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
    }

    /**
     * Resolves the package's launch intent and checks that it targets the splash. It then runs the
     * splash through setup and returns what the splash starts. The wait is up to 10 seconds,
     * longer than any other screen here is given.
     */
    private Intent launchSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        return TestSupport.nextStarted(10000);
    }

    @Test
    public void firstRunLeadsThroughTheIntroductionToTheMainScreenWithItsMenu() {
        Intent next = launchSplash();
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.introductionViewPager);
        // The introduction has four pages, so index 3 below is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        TestSupport.idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.IntroductionImageView);
            // Only the last page's image is clickable, so last ends up as that image. It stays
            // null if the last page was never laid out, and the click then throws.
            if (image.isClickable()) last = image;
        }
        last.performClick();
        next = TestSupport.nextStarted(1000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Handing over to the main screen finishes the introduction.
        assertTrue(intro.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idle();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof SlidingMenuFragment);
        // The menu starts closed. Clicking the title bar icon opens it and makes the first child
        // of its frame visible.
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.ebaotong_titlebar_icon_imageview).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(R.id.menu_frame)).getChildAt(0).getVisibility());
        // The launcher dialog exists only after a server round trip. The test therefore idles for
        // up to 5 seconds until MainActivity's dialog field is set and showing.
        assertTrue(TestSupport.idleUntil(() -> main.dialog != null && main.dialog.isShowing(), 5000));
    }

    @Test
    public void withTheIntroductionFlagOffTheSplashLeadsStraightToTheMainScreen() {
        // Clearing the flag before launch makes the splash skip the introduction.
        Preferences.setIntroductionShowFlag(app, false);
        assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());
    }
}
