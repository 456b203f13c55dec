package org.acra;

import android.util.Log;

/**
 * Stand-in for the crash reporting library, which is not part of this project and is called by
 * these short names. It sends nothing: b() gives the reporter and b(Throwable) logs the error.
 */
public class ErrorReporter {

	private static final ErrorReporter REPORTER = new ErrorReporter();

	public static ErrorReporter b() {
		return REPORTER;
	}

	public void b(Throwable error) {
		Log.e("ErrorReporter", "error reported", error);
	}

}
