/*
 * Robolectric test that starting MainActivity makes it UnityPlayer's current activity and sends
 * exactly one launch record to a local StatisticsServer. It also checks that the activity logs its
 * network check and inflates an options menu. A new server starts before each test and stops after
 * it.
 */
package com.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.ralvonix.androidplugins.PluginHost;
import com.ralvonix.androidplugins.StatisticalManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StatisticsServer server;

    @Before
    public void startServer() throws Exception {
        server = new StatisticsServer();
        // Set before the activity is built, so the launch sent during setup goes to this server.
        StatisticalManager.httpDataHost = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startSendsOneSignedLaunchLogsTheNetworkAndInflatesTheMenu() throws Exception {
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);

        // The launch arrives later, so the test idles the main looper until the server has
        // recorded one.
        PluginHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.launches.isEmpty();
            }
        });
        // Counted after the wait, so a second launch from the same start fails the test.
        assertEquals(1, server.launches.size());
        assertEquals(0, server.rejected);
        assertEquals("com.ralvonix.framework", server.launches.get(0).get("package_id"));

        // The first log line under the MainActivity tag is the network message.
        assertEquals("net can work", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        assertTrue(activity.onCreateOptionsMenu(newMenu(activity)));
    }

    private static Menu newMenu(MainActivity activity) {
        return new RoboMenu(activity);
    }
}
