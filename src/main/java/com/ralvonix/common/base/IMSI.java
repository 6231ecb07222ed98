package com.ralvonix.common.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMSI {
    public static String getIMSI(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the SIM serial number, not the IMSI, despite the names.
        return tManager.getSimSerialNumber();
    }
}
