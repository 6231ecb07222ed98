/*
 * Robolectric tests for StatisticalManager launch reporting, AppUtils network checks with their
 * toasts, and package facts from the manifest. Each runs on the activity PluginHost.start brings
 * up.
 */
package com.ralvonix.androidplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndAppTest {

    @Test
    public void launchStatisticPostsEveryFieldSignedAndNothingOffline() throws Exception {
        Activity activity = PluginHost.start();
        // PluginHost.start has already sent one launch. The count is kept so the new record is
        // read at that index.
        final int before = PluginHost.server.launches.size();
        StatisticalManager._launchStatistic();
        PluginHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return PluginHost.server.launches.size() > before;
            }
        });
        Map<String, String> launch = PluginHost.server.launches.get(before);
        // A launch carries 34 fields, and the server's rejected count stays 0.
        assertEquals(34, launch.size());
        assertEquals("1.0", launch.get("version"));
        assertEquals("ANDROID", launch.get("sdk_type"));
        assertEquals(0, PluginHost.server.rejected);

        // With no active network, no launch is sent, and a toast asks the user to check the
        // network.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StatisticalManager._launchStatistic();
        ShadowLooper.idleMainLooper();
        // The sleep gives a send, had one started, time to reach the server. The count staying at
        // before + 1 shows that none did.
        Thread.sleep(200);
        assertEquals(before + 1, PluginHost.server.launches.size());
        assertEquals("Network is not available, Please check out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void netConnIsFalseInAirplaneModeWithAToast() throws Exception {
        Activity activity = PluginHost.start();
        assertTrue(AppUtils._isNetConn());
        // Airplane mode makes _isNetConn false even though the active network was left as it was,
        // and a toast asks to turn the mode off.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertFalse(AppUtils._isNetConn());
        ShadowLooper.idleMainLooper();
        assertEquals("Please turn off Airplane mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfoComesFromTheManifest() throws Exception {
        PluginHost.start();
        assertEquals("com.ralvonix.framework", AppUtils._getPackageName());
        assertEquals("1.0", AppUtils._getVersionName());
        assertEquals(1, AppUtils._getVersionCode());
    }
}
