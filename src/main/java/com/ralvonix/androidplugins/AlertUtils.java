/*
 * Shows Android alert dialogs for Unity code. The underscore-prefixed entry points read
 * UnityPlayer.currentActivity, move to the UI thread with runOnUiThread, and then call the plain
 * builders show or showWithDelegate, which need an Activity context. The one-button dialog only
 * dismisses itself. The two-button dialog reports the pressed button's label to a named Unity
 * object and method through UnitySendMessage, then dismisses.
 */
package com.ralvonix.androidplugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class AlertUtils {

    /**
     * Can be called from any thread, since the dialog work is posted to the UI thread. The method
     * returns before the dialog appears.
     */
    public static void _showAlert(final String title, final String msg) {
        // The current Unity activity must be non-null. Dialogs need an Activity context and the UI
        // thread.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, title, msg);
            }
        });
    }
    /**
     * 显示AlertDialog弹出框
     */
    public static void show(final Context context, String title, String message) {
        // The confirm button only dismisses the dialog, so nothing is reported back to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same threading pattern as the two-argument overload. All six strings are final so
     * the anonymous Runnable can capture them.
     */
    public static void _showAlert(final String title, final String message, final String cancelButtonText,
                                 final String okButtonText, final String delegateName, final String callbackMethod) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWithDelegate(activity, title, message, cancelButtonText, okButtonText, delegateName, callbackMethod);
            }
        });
    }

    public static void showWithDelegate (
            final Context context,
            String title,
            String message,
            final String cancelButtonText,
            final String okButtonText,
            final String delegateName,
            final String callbackMethod){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(title);
        // Both buttons send the same callbackMethod to delegateName and pass their own label as
        // the message. The Unity side can only tell the choice apart by text, so two identical
        // labels would be indistinguishable.
        builder.setPositiveButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage(delegateName, callbackMethod, cancelButtonText);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage(delegateName, callbackMethod, okButtonText);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
