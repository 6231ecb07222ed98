/*
 * Stand-in for the Unity engine's player (not rebuilt here). It only holds the current activity,
 * which the host app sets, and logs each message that the plug-ins send to a Unity object.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
