package com.obvavia.opera.tasks;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Hands the share intent it is given back to the main thread, where the chooser is opened; the
 * message and link are already in the intent.
 */
public class ShareIntentTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... intents) {
		return intents[0];
	}

}
