/*
 * Covers two startup hooks. The first is the refresh broadcast WeChat sends, which must register
 * the app's id with the SDK. The second is the update check that runs when MainActivity is set up,
 * but only on one channel. setUp clears the SDK's registered id so that each test starts
 * unregistered.
 */
package com.ralvavo.flowbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.ralvavo.common.wxpay.Constants;
import com.ralvavo.datacenter.Preferences;
import com.ralvavo.flowbox.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** WeChat registration and share answer, and the Baidu update check. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAndUpdateTest {
    private TheApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.server();
        ReflectionHelpers.setStaticField(WXAPIFactory.class, "sRegisteredAppId", null);
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheAppAndItsShareAnswerScreenCloses() throws Exception {
        // A package under WeChat's name is installed before the broadcast is delivered.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Robolectric registers no manifest receivers: deliver WeChat's broadcast as Android would, to what the manifest declares
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Exactly one manifest receiver must match the refresh action; it is created by reflection
        // and its onReceive is called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(refresh, 0);
        assertEquals(1, receivers.size());
        // Before delivery no id is registered; afterwards it must equal Constants.APP_ID.
        assertNull(WXAPIFactory.getRegisteredAppId());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, refresh);
        assertEquals(Constants.APP_ID, WXAPIFactory.getRegisteredAppId());

        Intent answer = new Intent().setClassName(app, WXEntryActivity.class.getName());
        // Opened with an intent that carries no extras, the share-answer screen finishes during
        // create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
    }

    @Test
    public void onlyTheBaiduChannelRunsTheUpdateCheck() {
        // A baseline is taken because the SDK's completed-check counter is not reset here.
        int checks = BDAutoUpdateSDK.getCompletedChecks();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default channel runs no check; after switching to the baidu channel, one more
        // MainActivity runs exactly one.
        assertEquals(checks, BDAutoUpdateSDK.getCompletedChecks());

        Preferences.setChannel(app, "baidu");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(checks + 1, BDAutoUpdateSDK.getCompletedChecks());
    }
}
