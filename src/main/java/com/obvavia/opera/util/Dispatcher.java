package com.obvavia.opera.util;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.opera.content.ContentLauncher;

/**
 * Opens the feature types that have no detail screen: their link names the screen.
 */
public class Dispatcher {

	public static void dispatch(Activity activity, AppPreferences preferences,
			FragmentManager fragmentManager, int type, long id, String title, String link) {
		if (StringUtils.isEmpty(link)) {
			Log.w("Dispatcher", "Nothing to open for type " + type + ", id " + id);
		} else {
			ContentLauncher.launch(activity, activity, preferences, fragmentManager, title, link);
		}
	}

}
