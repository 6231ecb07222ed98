/*
 * Gives the app one stable random device id: the first call makes a UUID and stores it in the app
 * preferences, and later calls read that value back. synchronized stops two first calls from
 * storing different ids.
 */
package com.ralvonix.common.base;

import android.content.Context;

import com.ralvonix.common.data.AEStringUtils;
import com.ralvonix.common.utils.AEPreferencesUtils;

import java.util.UUID;

public class Device {

	private static final String UUID_KEY = "device_uuid";

	/** 第一次调用时生成一个随机 UUID 并保存，之后每次都返回同一个 */
	public static synchronized String getUUID(Context context) {
		String uuid = AEPreferencesUtils.getString(context, UUID_KEY);
		if (AEStringUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			AEPreferencesUtils.putString(context, UUID_KEY, uuid);
		}
		return uuid;
	}
}
