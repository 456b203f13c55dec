package com.obvavia.opera.util;

public class ProjectionUtils {

	/**
	 * Joins two projections; a null one counts as empty, and two nulls give null.
	 */
	public static String[] concat(String[] first, String[] second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

}
