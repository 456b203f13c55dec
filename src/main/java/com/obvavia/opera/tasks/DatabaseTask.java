package com.obvavia.opera.tasks;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.database.DatabaseHelper;
import com.obvavia.opera.util.AppPreferences;

/**
 * Opens the current skin's database in the background, so that the first screen does not wait
 * for it; hands back whether it opened.
 */
public class DatabaseTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		EventApplication context = EventApplication.getInstance();
		DatabaseHelper helper = new DatabaseHelper(context,
				AppPreferences.getCurrentInstanceId(context));
		try {
			helper.getReadableDatabase();
			return Boolean.TRUE;
		} catch (SQLiteException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} finally {
			helper.close();
		}
	}

}
