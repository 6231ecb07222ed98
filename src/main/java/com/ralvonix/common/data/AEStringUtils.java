/*
 * String helpers: null-safe empty and blank checks, and UTF-8 URL encoding that returns null and
 * "" unchanged.
 */
package com.ralvonix.common.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AEStringUtils {

	/** null 或 "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null 或只有空白字符 */
	public static boolean isBlank(String str) {
		// trim drops only characters up to the space, so "  \t" is blank but text with letters is
		// not.
		return str == null || str.trim().length() == 0;
	}

	/** 以 UTF-8 进行 URL 编码，null 或 "" 原样返回 */
	public static String utf8Encode(String str) {
		if (isEmpty(str)) {
			return str;
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch only wraps a checked
			// exception.
			throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
		}
	}
}
