/*
 * Reports whether the device has an active network that is available. A null active network means
 * no network, so the result is false.
 */
package com.ralvonix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AENetUtils {

	/** 有活动网络并且可用时返回 true */
	public static boolean isNetConn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
