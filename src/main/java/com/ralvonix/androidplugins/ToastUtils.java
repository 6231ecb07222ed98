/*
 * Shows a short toast for Unity: _showToast posts to the UI thread of UnityPlayer.currentActivity,
 * and text builds and shows the toast there.
 */
package com.ralvonix.androidplugins;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ToastUtils {

    public static void _showToast(final String msg) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text(activity, msg);
            }
        });
    }

    /**
     * Does no thread switching itself, so callers off the UI thread go through _showToast.
     */
    public static void text(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
