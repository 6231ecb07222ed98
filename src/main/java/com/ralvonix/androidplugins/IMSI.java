/*
 * Returns the identifier that Device.getUUID derives from the current Unity activity.
 */
package com.ralvonix.androidplugins;

import android.content.Context;

import com.ralvonix.common.base.Device;
import com.unity3d.player.UnityPlayer;

public class IMSI {
    public static String _getIMSI()
    {
        Context context = UnityPlayer.currentActivity;
        return Device.getUUID(context);
    }
}
