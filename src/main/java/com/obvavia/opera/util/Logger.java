/*
 * Thin wrappers over android.util.Log: tags come from a class's simple name, and messages go out
 * as error or debug lines.
 */
package com.obvavia.opera.util;

import android.util.Log;

public class Logger {

	public static String makeLogTag(Class<?> type) {
		return type.getSimpleName();
	}

	public static void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

}
