/*
 * Stores string values in preferences through the AES helper, passing serviceName as the first
 * argument to AES.encode and AES.decode and using key as the preference name. _setValue encrypts
 * and stores, _getValue reads and decrypts, and _deleteKey removes the entry, all against
 * UnityPlayer.currentActivity.
 */
package com.ralvonix.androidplugins;

import com.ralvonix.common.base.AES;
import com.ralvonix.common.utils.AEPreferencesUtils;
import com.unity3d.player.UnityPlayer;

public class SecurityUtils {

    private static int _setValue(String value, String key, String serviceName) {
        String aesString = "";
        try {
            // If encoding throws, an empty string is stored and 0 is still returned.
            aesString = AES.encode(serviceName, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AEPreferencesUtils.putString(UnityPlayer.currentActivity, key, aesString);
        return 0;
    }

    private static String _getValue(String key, String serviceName) {

        String aesString = AEPreferencesUtils.getString(UnityPlayer.currentActivity, key);
        String resString = "";
        try {
            // A decode failure returns an empty string rather than throwing.
            resString = AES.decode(serviceName, aesString);
        } catch (Exception e) {
            e.printStackTrace();
        }

       return resString;
    }

    private static boolean _deleteKey(String key, String serviceName) {
        return AEPreferencesUtils.delete(UnityPlayer.currentActivity, key);
    }
}
