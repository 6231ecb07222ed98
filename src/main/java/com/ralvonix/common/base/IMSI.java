/*
 * Returns the SIM subscriber ID from the telephony service, which can be null when none is
 * available.
 */
package com.ralvonix.common.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMSI {
    public static String getIMSI(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tManager.getSubscriberId();
    }
}
