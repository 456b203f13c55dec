package com.obvavia.opera;

import android.app.Application;

import com.obvavia.opera.util.AppPreferences;

/**
 * The application: it knows the skin this build ships and gives background tasks a Context.
 */
public class EventApplication extends Application {

	private static final String SKIN = "opera";

	private static EventApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppPreferences.initSkin(this, SKIN);
	}

	public static EventApplication getInstance() {
		return instance;
	}

	public static String getSkin() {
		return SKIN;
	}

}
