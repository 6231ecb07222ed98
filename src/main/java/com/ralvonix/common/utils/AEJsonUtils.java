package com.ralvonix.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AEJsonUtils {

	/** JSON 对象中 key 对应的 int；json 为 null、格式错误或没有该 key 时返回 -1 */
	public static int getInt(String json, String key) {
		// A stored -1 looks the same as a missing key or bad JSON.
		if (json == null) {
			return -1;
		}
		try {
			return new JSONObject(json).getInt(key);
		} catch (JSONException e) {
			return -1;
		}
	}
}
