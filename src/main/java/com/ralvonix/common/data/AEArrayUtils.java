/*
 * Null-safe emptiness check for object arrays: null counts as empty.
 */
package com.ralvonix.common.data;

public class AEArrayUtils {

	/** null 或没有元素 */
	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}
}
