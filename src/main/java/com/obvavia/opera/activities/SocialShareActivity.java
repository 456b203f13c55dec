/*
 * Shares a message and optional link through the system "Share via" chooser, then closes itself.
 * With a link, the text is built as "message - link" and passed through a ShareIntentTask behind a
 * progress dialog; the task's resulting Intent opens the chooser. Without a link, the message
 * alone is shared at once. In both paths the activity finishes right after starting the chooser.
 */
package com.obvavia.opera.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.obvavia.opera.R;
import com.obvavia.opera.tasks.ShareIntentTask;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StringUtils;

public class SocialShareActivity extends BaseFragmentActivity {

	private ProgressDialog progressDialog;

	private String message;
	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setScreenName("Social");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.social_share);

		Bundle extras = getIntent().getExtras();
		// Either extra may be missing; both fields then stay null and the no-link branch is taken.
		if (extras != null) {
			message = extras.getString("com.seedlabs.message");
			link = extras.getString("com.seedlabs.link");
		}

		Resources res = getResources();

		View root = findViewById(R.id.social_layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(res, String.format(
				getSkinPathFormat(), "back_detail.png")));

		setRootView(root);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The share target is cleared from the task when the task is reset, so it does not linger
		// on relaunch.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("text/plain");

		if (!StringUtils.isEmpty(link)) {

			progressDialog = ProgressDialog.show(this, "",
					"Preparing message...", true, true);

			StringBuilder sb = new StringBuilder();

			// With message "Tonight" and link "x" the text is "Tonight - x"; with no message it is
			// just "x".
			if (!StringUtils.isEmpty(message)) {
				sb.append(message);
				sb.append(" - ");
			}

			sb.append(link);

			shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			ShareTask shareTask = new ShareTask();
			shareTask.execute(shareIntent);

		} else {

			// The message is shared as given, even if it is null.
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(shareIntent, "Share via"));

			finish();

		}

	}

	@Override
	protected void onDestroy() {

		NetworkUtils.release(getRootView());
		setRootView(null);
		super.onDestroy();

		// Called after super.onDestroy(), it asks SQLite to free what memory it can.
		SQLiteDatabase.releaseMemory();

	}

	private class ShareTask extends ShareIntentTask {
		@Override
		protected void onPostExecute(Object result) {

			launchChooser((Intent) result);

		}

		protected void launchChooser(Intent shareIntent) {
			// The dialog exists only on the link path, which is the only path that runs this task.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			startActivity(Intent.createChooser(shareIntent, "Share via"));
			finish();
		}
	}

}
