package com.obvavia.opera.tasks;

import android.os.AsyncTask;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.database.DatabaseHelper;
import com.obvavia.opera.util.AppPreferences;

/**
 * Opens the current skin's database for writing, which brings an older file up to the shipped
 * schema version. The screen density it is given is not needed for that.
 */
public class DatabaseUpgradeTask extends AsyncTask<Integer, Integer, Void> {

	@Override
	protected Void doInBackground(Integer... densityDpi) {
		EventApplication context = EventApplication.getInstance();
		DatabaseHelper helper = new DatabaseHelper(context,
				AppPreferences.getCurrentInstanceId(context));
		helper.getWritableDatabase();
		helper.close();
		return null;
	}

}
