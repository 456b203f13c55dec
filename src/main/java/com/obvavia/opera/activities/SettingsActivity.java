/*
 * Shows one checkbox bound to the test_mode flag in the default shared preferences, not the skin's
 * preferences. Each change is written at once, so no save step is needed.
 */
package com.obvavia.opera.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obvavia.opera.R;

/**
 * Settings: the test mode switch, which makes feeds load from their "-test.xml" addresses.
 */
public class SettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("com.seedlabs.pagetitle"));
		setContentView(R.layout.settings);
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		CheckBox testMode = (CheckBox) findViewById(R.id.test_mode_switch);
		testMode.setChecked(preferences.getBoolean("test_mode", false));
		testMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// commit writes synchronously, so the flag is stored before the screen can be
				// left.
				preferences.edit().putBoolean("test_mode", checked).commit();
			}
		});
	}

}
