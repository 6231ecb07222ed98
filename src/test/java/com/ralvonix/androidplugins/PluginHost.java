package com.ralvonix.androidplugins;

import com.framework.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StatisticsServer;

/** Starts the app as Unity's host does, with the statistics stand-in on loopback. */
public final class PluginHost {

    public static StatisticsServer server;

    /** Starts MainActivity and waits for the launch it sends. */
    public static MainActivity start() throws Exception {
        // One server for the whole JVM, shared by every test that starts the host. Only the
        // address is set again.
        if (server == null) {
            server = new StatisticsServer();
        }
        StatisticalManager.httpDataHost = server.url();
        // Count first, since the server keeps launches from earlier tests.
        final int before = server.launches.size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.launches.size() > before;
            }
        });
        return activity;
    }

    /** Runs the main looper until done gives true, for 10 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A timeout just returns, and the caller's assertions then fail.
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Runs work posted after the condition turned true.
        ShadowLooper.idleMainLooper();
    }
}
