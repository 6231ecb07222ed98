/*
 * Prints results instead of asserting them, so a failing plug-in call shows up only in the output
 * or as a thrown reflection error. The statistics host is set before the activity is built so that
 * the app's launch report goes to the loopback server, and the run then waits through
 * PluginHost.await until that server has recorded a launch with a good sign.
 */
package example;

import com.framework.activity.MainActivity;
import com.ralvonix.androidplugins.AppUtils;
import com.ralvonix.androidplugins.IMSI;
import com.ralvonix.androidplugins.PluginHost;
import com.ralvonix.androidplugins.StatisticalManager;
import com.ralvonix.androidplugins.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StatisticsServer;

/**
 * Does the Unity host's part: starts the app with the statistics stand-in on loopback, then calls
 * a few plug-in entry points by name, as Unity does, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        StatisticsServer server = new StatisticsServer();
        // Set before buildActivity, since the launch report is sent as the app starts and would
        // otherwise go to the default host.
        StatisticalManager.httpDataHost = server.url();
        Robolectric.buildActivity(MainActivity.class).setup();

        for (String name : new String[] {"_getPackageName", "_getVersionName", "_getVersionCode", "_isNetConn"}) {
            // getMethod with no parameter types finds the static, argument-free entry points by
            // name, and invoke(null) works because they are static.
            System.out.println("AppUtils." + name + "() = " + AppUtils.class.getMethod(name).invoke(null));
        }
        System.out.println("IMSI._getIMSI() = " + IMSI.class.getMethod("_getIMSI").invoke(null));
        ToastUtils.class.getMethod("_showToast", String.class).invoke(null, "Hello from Unity");
        // Runs pending main-thread work so the toast posted by _showToast exists before its text
        // is read.
        ShadowLooper.idleMainLooper();
        System.out.println("ToastUtils._showToast shows: " + ShadowToast.getTextOfLatestToast());

        final StatisticsServer received = server;
        PluginHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !received.launches.isEmpty();
            }
        });
        // rejected counts posts whose sign did not match the server's own computation, so a
        // nonzero count means client and server signed differently.
        System.out.println("statistics server: " + server.launches.size() + " launch(es) with a good sign, "
                + server.rejected + " rejected");
        if (!server.launches.isEmpty()) {
            System.out.println("  first launch: " + server.launches.get(0));
        }
        server.stop();
    }
}
