/*
 * Checks SplashActivity against ApiServer. The areas covered are the launch image it fetches, the
 * countdown that starts IntroductionActivity, the quick exits on a missing or bad answer, the back
 * key, and the version dialog with its package download. launch builds a fresh activity and keeps
 * its NetworkImageView. shownResource reads that view's private default resource, which is
 * R.drawable.splash until a network bitmap replaces it and 0 after. settle advances the paused
 * main looper's clock as well as idling it. setUp resets statics and reseeds the server before
 * every test.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvavo.common.introduction.IntroductionActivity;
import com.ralvavo.common.splash.SplashActivity;
import com.ralvavo.common.upgrade.Http_App_Upgrade;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** The splash, its image from laucher/splash, its way on, and the upgrade check it runs. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private TheApplication app;
    private SplashActivity splash;
    private NetworkImageView image;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
    }

    private void launch() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        image = (NetworkImageView) splash.findViewById(R.id.imageView1);
    }

    /**
     * Read by reflection, because the view offers no getter for its default resource.
     */
    private int shownResource() {
        return (Integer) ReflectionHelpers.getField(image, "mResource");
    }

    /** Steps the main looper's clock too: Volley posts image answers with a delay. */
    private static boolean settle(java.util.function.BooleanSupplier done, long millis) {
        // The condition is checked before each step, so a condition that already holds returns at
        // once. Each pass advances looper time by 50 ms and then spends at least 20 ms of real
        // time in idleUntil with a condition that never holds.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TestSupport.idleUntil(() -> false, 20);
        }
        return true;
    }

    @Test
    public void theServersImageShowsUntilTheCountdownOpensTheNextScreen() {
        launch();
        assertEquals(R.drawable.splash, shownResource());
        // The image url comes from the laucher/splash answer on another thread, so the looper is
        // polled for up to five seconds.
        assertTrue(TestSupport.idleUntil(() -> image.getImageURL() != null, 5000));
        // When the answer landed; the baseline for the countdown check below.
        long answered = System.currentTimeMillis();
        assertEquals("http://static.service.example/img/app-images/splash.png", image.getImageURL());
        // The loaded bitmap is 90 pixels wide, so checking its width shows that the network image
        // is shown rather than the bundled one.
        assertTrue(settle(() -> shownResource() == 0, 5000));
        assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Intent next = TestSupport.nextStarted(8000);
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        // More than three seconds pass between the url arriving and the next screen, so the
        // countdown holds the splash at least that long after the answer.
        assertTrue(System.currentTimeMillis() - answered > 3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anImageThatFailsToLoadLeavesTheBundledSplash() {
        ApiServer.setSplash("http://static.service.example/img/app-images/gone.png");
        launch();
        // Waits until the app has actually requested the missing file, then 500 ms more so an
        // error answer can be handled; settle's false result there is expected.
        assertTrue(settle(() -> !ApiServer.requests("/img/app-images/gone.png").isEmpty(), 5000));
        settle(() -> false, 500);
        assertEquals(R.drawable.splash, shownResource());
    }

    @Test
    public void noImageAMalformedAnswerOrNoNetworkOpenTheNextScreenAtOnce() throws Exception {
        // Four cases: 0 no splash image, 1 a non-JSON body, 2 a JSON answer with empty data, 3 the
        // server stopped. Each must reach IntroductionActivity in under 2.5 s, which is shorter
        // than the over-three-second countdown seen above.
        for (int i = 0; i < 4; i++) {
            if (i == 0) ApiServer.setSplash(null);
            if (i == 1) ApiServer.setRawAnswer("laucher/splash", "<html>502 Bad Gateway</html>");
            if (i == 2) ApiServer.setRawAnswer("laucher/splash", "{\"result\":\"0\",\"data\":\"\"}");
            if (i == 3) ApiServer.stop();
            launch();
            long start = System.currentTimeMillis();
            Intent next = TestSupport.nextStarted(5000);
            assertEquals("case " + i, IntroductionActivity.class.getName(), next.getComponent().getClassName());
            assertTrue("case " + i, System.currentTimeMillis() - start < 2500);
            assertTrue(splash.isFinishing());
            // Restarts the server and reseeds it, undoing this case's raw answer or stop before
            // the next case.
            ApiServer.start().reset();
        }
    }

    @Test
    public void backClosesTheSplashAndNothingOpensAfterTheCountdown() {
        launch();
        // onKeyDown returns true for back and finishes the splash; waiting 5.5 s, past the
        // countdown, shows that no next screen follows.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.isFinishing());
        assertNull(TestSupport.nextStarted(5500));
    }

    /**
     * Launches the splash and waits up to five seconds for the upgrade check's dialog; returns
     * null if none appeared.
     */
    private AlertDialog upgradeDialog() {
        launch();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionAsksAndItsPackageIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 21 is newer than the app's own (20 counts as the same in the last-but-one test);
        // false means the upgrade is not forced.
        ApiServer.setAppVersion(21, false);
        AlertDialog dialog = upgradeDialog();
        assertEquals("检测到新版本,确定升级吗?", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // While the dialog is up the splash stays open; it finishes only after the package has
        // been handed to the installer.
        assertFalse(splash.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("后台更新中...", ShadowToast.getTextOfLatestToast());
        Intent install = TestSupport.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction()); // not the next screen: the countdown hasn't ended
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file path under FlowBoxCache, and its bytes must equal
        // the server's apk file exactly.
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath().endsWith("/FlowBoxCache/telephonebox.apk"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/www.upgrade-server.example/apk/flowbox.apk")),
                Files.readAllBytes(apk.toPath()));
        assertTrue(splash.isFinishing());
        assertEquals(List.of(), ApiServer.plainRequests("/api/app_update")); // the check names the package: https only
    }

    @Test
    public void aForcedUpgradeHasNoCancelAndAFailedDownloadSaysSo() {
        // A forced upgrade pointing at an apk url the server cannot serve, so the download fails.
        ApiServer.setAppVersion(21, true);
        ApiServer.setAppUrl("https://www.upgrade-server.example/apk/missing.apk");
        AlertDialog dialog = upgradeDialog();
        assertEquals("您需要更新版本，才能继续使用", shadowOf(dialog).getTitle().toString());
        // The negative button exists but is gone, so a forced upgrade offers only the positive
        // choice.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> "获取安装包失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the failed forced download no screen starts within the next 300 ms.
        assertNull(TestSupport.nextStarted(300));
    }

    @Test
    public void theSameVersionTheStoreChannelsOrABadAnswerShowNothingAndTheSplashGoesOn() {
        // No splash image, so in every case the next screen follows as soon as the check is done.
        ApiServer.setSplash(null);
        for (int i = 0; i < 4; i++) {
            // Cases: 0 the same version on the official channel, 1 and 2 a newer version on the
            // 360 and baidu channels, 3 a newer version whose answer has unusable data; none may
            // show a dialog.
            ApiServer.setAppVersion(i == 0 ? 20 : 21, false);
            Preferences.setChannel(app, i == 1 ? "360" : i == 2 ? "baidu" : "official");
            if (i == 3) ApiServer.setRawAnswer("app_update", "{\"result\":\"0\",\"data\":\"none\"}");
            launch();
            // Requests add up across cases because the server is not reseeded in the loop, so case
            // i waits for i + 1 app_update requests and for the static mHandling to read false.
            int asked = i + 1;
            assertTrue(TestSupport.idleUntil(() -> ApiServer.requests("/api/app_update").size() == asked
                    && !(Boolean) ReflectionHelpers.getStaticField(Http_App_Upgrade.class, "mHandling"), 5000));
            // One more idle, so a dialog posted by the answer would exist before the null check.
            TestSupport.idle();
            assertNull("case " + i, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(IntroductionActivity.class.getName(), TestSupport.nextStarted(3000).getComponent().getClassName());
        }
    }

    @Test
    public void theDownloadedPackageIsHandedOnReadableButNotWritableByOthers() throws Exception {
        // setupApk is called directly on a fresh temp file and only the mode it leaves is checked:
        // owner read-write, group and others read-only. getPosixFilePermissions needs a POSIX file
        // system.
        File apk = File.createTempFile("upgrade", ".apk");
        CommonUtils.setupApk(app, apk.getPath());
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
        apk.delete();
    }
}
