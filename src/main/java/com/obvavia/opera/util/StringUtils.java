/*
 * Null-safe emptiness check; isNullOrEmpty always answers as isEmpty does.
 */
package com.obvavia.opera.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNullOrEmpty(String value) {
		return isEmpty(value);
	}

}
