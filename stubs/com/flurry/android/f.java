package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the analytics library, which is not part of this project and is called by these
 * short names. It sends nothing: c(String) only logs the session start of the device it is given.
 */
public final class f {

	public static void c(String deviceId) {
		Log.i("Analytics", "session started for " + deviceId);
	}

}
