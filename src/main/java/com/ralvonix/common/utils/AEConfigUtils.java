/*
 * Holds a constant debug flag and a mutable, shared background-state flag.
 */
package com.ralvonix.common.utils;

public final class AEConfigUtils {
	public final static boolean isDebug = false;
	public static boolean isEnterBackground = false;
}
