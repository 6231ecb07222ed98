/*
 * Gives Unity app metadata and a network check, using UnityPlayer.currentActivity as the context.
 * The three getters forward to the App helpers. _isNetConn looks at the active network and the
 * airplane-mode setting. In the no-network, airplane-mode and exception cases it also shows an
 * explanatory toast through post, which moves onto the UI thread. StatisticalManager uses
 * _isNetConn as its gate.
 */
package com.ralvonix.androidplugins;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.ralvonix.common.base.App;
import com.ralvonix.common.data.AEStringUtils;
import com.unity3d.player.UnityPlayer;

public class AppUtils {
    public static String _getPackageName(){
        Context context = UnityPlayer.currentActivity;
        return App.getPackageName(context);
    }

    public static String _getVersionName()
    {
        Context context = UnityPlayer.currentActivity;
        return App.getVersionName(context);
    }

    public static int _getVersionCode() {
        Context context = UnityPlayer.currentActivity;
        return App.getVersionCode(context);
    }

    /**
     * Returns true only when an active network exists, airplane mode is off and the network
     * reports available. For example, Wi-Fi with airplane mode on gives false plus the airplane
     * toast. An active but unavailable network gives false with no toast, because message stays
     * empty.
     */
    public static boolean _isNetConn(){
        Context context = UnityPlayer.currentActivity;
        String message = "";
        boolean isRun = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null){
                // A missing setting defaults to 0, so it counts as airplane mode off.
                boolean isAir = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
                if(!isAir){
                    isRun =  networkInfo.isAvailable();
                }else{
                    message = "Please turn off Airplane mode";
                }
            }else {
                message = "Network is not available, Please check out";
            }
        } catch (Exception e){
            message = "Network is not available";
            e.printStackTrace();
        }
        if(!AEStringUtils.isBlank(message)){
            post(context, message);
        }
        return isRun;
    }

    /**
     * The context is cast to Activity because runOnUiThread belongs to Activity. Posting makes
     * sure the toast is created on the UI thread, whatever thread _isNetConn was called on.
     */
    static void post(final Context context, final String message){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
