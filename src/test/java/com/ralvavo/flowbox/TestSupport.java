package com.ralvavo.flowbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralvavo.common.flowquery.AnalyzeInjectMap;
import com.ralvavo.common.upgrade.Http_App_Upgrade;
import com.ralvavo.utils.yShared;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** Shared test steps: fresh per-test state, the server replacement, and stepping the paused main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app's statics outlive Robolectric's per-test application: point them at this test's one. */
    public static TheApplication app() {
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
        // Cleared before init so nothing bound to an earlier test's application remains.
        ReflectionHelpers.setStaticField(yShared.class, "mShared", null);
        yShared.init(app);
        ReflectionHelpers.setStaticField(TheApplication.class, "_jsessionid", "");
        // A test that ended mid-check would leave this true. SplashTest waits for it to become
        // false.
        ReflectionHelpers.setStaticField(Http_App_Upgrade.class, "mHandling", false);
        AnalyzeInjectMap.instance = null;
        ReflectionHelpers.setStaticField(com.android.volley.toolbox.LruImageCache.class, "lruImageCache", null);
        ReflectionHelpers.setStaticField(com.umeng.message.PushAgent.class, "sInstance", null);
        return app;
    }

    /** Starts the API server replacement on 127.0.0.1:80 with its seed state. */
    public static ApiServer server() throws java.io.IOException {
        ApiServer server = ApiServer.start();
        // Reset on every test so stub answers set by an earlier test (setSplash, setRawAnswer,
        // setAppVersion) don't carry over.
        server.reset();
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from other threads arrive meanwhile). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before each check so posted results are visible. The condition is always
            // checked at least once, even with millis 0.
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting up to millis for it. */
    public static Intent nextStarted(long millis) {
        // A one-element array because the lambda can't assign a local. getNextStartedActivity
        // consumes the intent, so the one found is kept.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** A device with no mobile radio (no mobile NetworkInfo), online over wifi. */
    public static void wifiOnly() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo removes the mobile network entirely.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
