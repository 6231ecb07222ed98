/*
 * Null-safe emptiness check for maps: null counts as empty.
 */
package com.ralvonix.common.data;

import java.util.Map;

public class AEMapUtils {

	/** null 或没有元素 */
	public static <K, V> boolean isEmpty(Map<K, V> map) {
		return map == null || map.size() == 0;
	}
}
