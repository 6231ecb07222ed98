/*
 * Reads and writes values in one private SharedPreferences file named by PREFERENCE_NAME, fetched
 * again from the Context on each call. Writes use commit, which saves at once and returns whether
 * the save worked.
 */
package com.ralvonix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用的 SharedPreferences 存取，全部存在同一个文件里 */
public class AEPreferencesUtils {

	public static final String PREFERENCE_NAME = "ae_preferences";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return preferences(context).edit().putString(key, value).commit();
	}

	/** 没有该 key 时返回 "" */
	public static String getString(Context context, String key) {
		// Because the default is "", callers cannot tell a stored "" from a missing key.
		return preferences(context).getString(key, "");
	}

	/** 没有该 key 时返回 0 */
	public static long getLong(Context context, String key) {
		return preferences(context).getLong(key, 0);
	}

	public static boolean delete(Context context, String key) {
		return preferences(context).edit().remove(key).commit();
	}
}
