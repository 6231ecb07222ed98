/*
 * Robolectric tests for AlertUtils, AEDialogue and ToastUtils. Each test starts the host activity,
 * idles the main looper so queued UI work runs, and reads the dialog or toast back through
 * Robolectric shadows.
 */
package com.ralvonix.androidplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvonix.common.utils.AEDialogue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogAndToastTest {

    @Test
    public void plainAlertShowsTitleAndMessage() throws Exception {
        PluginHost.start();
        AlertUtils._showAlert("Title", "Message");
        // Idling runs any work queued on the main looper, so the alert is showing before it is
        // read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("Message", Shadows.shadowOf(dialog).getMessage().toString());
        // The positive button closes the plain alert.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachButtonOfTheTwoButtonAlertSendsItsOwnLabel() throws Exception {
        PluginHost.start();
        // A new alert is shown for each button. The positive click logs first and the negative
        // second.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            AlertUtils._showAlert("T", "M", "Cancel", "OK", "Menu", "OnAlert");
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Positive gives Menu.OnAlert(Cancel) and negative gives Menu.OnAlert(OK). So the third
        // argument is what the positive button sends, and the fourth is what the negative button
        // sends.
        assertEquals("Menu.OnAlert(Cancel)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals("Menu.OnAlert(OK)", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }

    @Test
    public void confirmDialogCallsBack() throws Exception {
        final boolean[] confirmed = {false};
        // No idle comes before the dialog is read, so show displays it at once. The positive
        // button then runs positiveButton.
        AEDialogue.show(PluginHost.start(), "Sure?", new AEDialogue.AEDialogueInterface() {
            @Override
            public void positiveButton() {
                confirmed[0] = true;
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);
    }

    @Test
    public void toastShowsTheText() throws Exception {
        PluginHost.start();
        // Read after idling, so a toast queued on the main looper still counts.
        ToastUtils._showToast("Hello");
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
