package com.obvavia.opera.util;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the push messaging service, which is not part of this project: it only logs that
 * push messaging would be set up for the selected instance.
 */
public class ContentManager {

	private static final String TAG = "ContentManager";

	public static void init(Application application, AppPreferences settings) {
		Log.i(TAG, "push messaging stand-in: nothing is registered");
	}

	public static void configure(AppPreferences settings) {
		Log.i(TAG, "push messaging stand-in: event "
				+ settings.getInt("ClientEventID", 0));
	}

}
