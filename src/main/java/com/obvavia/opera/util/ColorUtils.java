package com.obvavia.opera.util;

public class ColorUtils {

	/**
	 * Reads a colour written as eight hex digits, alpha first, without a leading '#'.
	 */
	public static int parseColor(String argb) {
		return (int) Long.parseLong(argb, 16);
	}

}
