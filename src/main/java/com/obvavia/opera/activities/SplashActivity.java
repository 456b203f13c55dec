/*
 * Starts the app: prepares the skin and its database, loads skin configuration, then picks an app
 * instance and opens the main screen. Instance selection waits until databaseReady, databaseLoaded
 * and configLoaded are all set and the activity is resumed; onResume and both load-task callbacks
 * test this, so whichever happens last starts it. selectInstance prepares the current instance,
 * the only stored one, or one chosen in a picker, and activateInstance configures content and
 * launches MainActivity. Alongside, fetchUpdates starts Events and Lists feed syncs at most once
 * every two hours, and the UpdateCallback methods store their timestamps.
 */
package com.obvavia.opera.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera._custom.EventFeedTask;
import com.obvavia.opera._custom.ListSyncTask;
import com.obvavia.opera._custom.UpdateCallback;
import com.obvavia.opera.database.DatabaseHelper;
import com.obvavia.opera.fragments.dialogs.InstancePickerDialog;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.tasks.DatabaseTask;
import com.obvavia.opera.tasks.DatabaseUpgradeTask;
import com.obvavia.opera.tasks.DownloadTask;
import com.obvavia.opera.tasks.SkinConfigTask;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.ContentManager;
import com.obvavia.opera.util.DeviceInfo;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StringUtils;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.acra.ErrorReporter;

public class SplashActivity extends BaseFragmentActivity implements
		UpdateCallback {

	private boolean configLoaded = false;
	private boolean databaseLoaded = false;
	private boolean databaseReady = false;
	private boolean instanceSelected = false;
	private boolean resumed = false;
	private String deviceId;
	private int clientEventId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppPreferences.initSkin(this, EventApplication.getSkin());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		setInstanceSelected(false);

		// If the device is already configured the config gate is open at once, so the database
		// load alone can start selection.
		setConfigLoaded(DeviceInfo.isConfigured(this));

		if (StringUtils.isEmpty(getUniqueDeviceId())) {
			// The deviceId field is only assigned here in the shown code, and onStart passes it to
			// FlurryAgent.setUserId.
			setDeviceId("No Device ID");
		}

		View root = findViewById(R.id.splash_layout_root);
		root.setBackgroundResource(R.drawable.splash);
		setRootView(root);

		// Prefixes the per-feed last-update keys, so each client event keeps its own sync state.
		clientEventId = getSettings().getInt("ClientEventID", 0);

		DatabaseHelper dbHelper = new DatabaseHelper(this,
				EventApplication.getSkin());
		try {
			dbHelper.createDatabase();
			deleteDatabase("default.sqlite");
		} catch (IOException ioe) {
			// Failing to create the database aborts start-up with an Error.
			throw new Error("Unable to create file");
		}

		String databaseName = dbHelper.getDbName();
		dbHelper.close();

		try {
			AppPreferences.Editor appPrefEditor = getAppPreferences().openEditor();
			appPrefEditor.putString("Selected_Skin", EventApplication.getSkin());
			appPrefEditor.commit();
			AppPreferences.loadSkin(this, EventApplication.getSkin());
		} catch (SQLiteException ex) {
			// A database error while storing or loading the skin is reported silently, the skin
			// database is deleted and the process exits.
			ErrorReporter.getInstance().handleSilentException(ex);
			deleteDatabase(databaseName);
			finish();

			System.exit(0);
		}

		// Set synchronously, so of the three gates only databaseLoaded and configLoaded wait on
		// tasks.
		setDatabaseReady(true);
		DatabaseLoadTask databaseTask = new DatabaseLoadTask();
		databaseTask.execute(new Object[1]);

		int id;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Resources res = getResources();

		int currentDPI = metrics.densityDpi;

		// Only DENSITY_MEDIUM uses the mdpi raw resource; every other density uses the xhdpi one.
		// For skin "s" the name is "skin_s_android_mdpi" or "skin_s_android_xhdpi", and
		// getIdentifier returns 0 if no such resource exists.
		if (currentDPI == DisplayMetrics.DENSITY_MEDIUM) {
			id = res.getIdentifier(
					String.format("skin_%1$s_android_mdpi",
							EventApplication.getSkin()), "raw", getPackageName());
		} else if (currentDPI == DisplayMetrics.DENSITY_HIGH) {
			id = res.getIdentifier(
					String.format("skin_%1$s_android_xhdpi",
							EventApplication.getSkin()), "raw", getPackageName());
		} else if (currentDPI == DisplayMetrics.DENSITY_XHIGH) {
			id = res.getIdentifier(
					String.format("skin_%1$s_android_xhdpi",
							EventApplication.getSkin()), "raw", getPackageName());
		} else {
			id = res.getIdentifier(
					String.format("skin_%1$s_android_xhdpi",
							EventApplication.getSkin()), "raw", getPackageName());
		}
		ConfigLoadTask loadResource = new ConfigLoadTask();
		loadResource.execute(id);

		// Set up non-UI task
		DatabaseUpgradeTask databaseUpgrader = new DatabaseUpgradeTask();
		databaseUpgrader.execute(metrics.densityDpi);

		NetworkUtils.init(this, getSettings());

		fetchUpdates();

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setUserId(getUniqueDeviceId());
	}

	@Override
	public void onResume() {

		super.onResume();

		setActivityResumed(true);

		// Covers the case where both loads finished while the activity was paused;
		// instanceSelected keeps a return from re-running selection after an instance was
		// activated.
		if (isReadyToProceed() && !isInstanceSelected()) {
			selectInstance();
		}

	}

	@Override
	public void onPause() {
		// Cleared before pausing so load callbacks that arrive now leave selection to the next
		// onResume.
		setActivityResumed(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		NetworkUtils.release(getRootView());
		setRootView(null);

		super.onDestroy();

	}

	protected boolean isReadyToProceed() {
		return isDatabaseReady() && isDatabaseLoaded() && isConfigLoaded();
	}

	protected void launchMainActivity() {
		Intent mainActivityIntent = new Intent();
		mainActivityIntent.setClassName(getPackageName(),
				String.format(getActivityClassFormat(), "MainActivity"));
		startActivity(mainActivityIntent);
		finish();
	}

	protected void selectInstance() {

		final AppModel model = AppModel.getCurrent(this, getSettings());

		// With no current instance, loadSingleInstance decides from the stored instances instead.
		if (model == null) {
			loadSingleInstance();
		} else {
			model.prepare(this, getSupportFragmentManager(), getSettings(),
					new AppModel.Callback() {

						@Override
						public void onComplete(boolean success) {
							if (success) {
								activateInstance(model);
							} else {
								Cursor cursor = AppModel
										.queryAll(SplashActivity.this);
								// If preparing the current instance fails, the user can pick
								// another only when more than one exists; otherwise the app
								// closes.
								if (cursor.getCount() > 1) {
									cursor.close();
									openInstancePicker();
								} else {
									cursor.close();
									finish();
								}
							}
						}

					});
		}

	}

	protected void loadSingleInstance() {

		try {

			Cursor cursor = AppModel.queryAll(SplashActivity.this);

			// More than one stored instance opens the picker, exactly one is prepared directly,
			// and none throws to the catch below, which shows the crash toast and finishes. The
			// cursor is closed on each branch before moving on.
			if (cursor.getCount() > 1) {
				cursor.close();
				openInstancePicker();
			} else if (cursor.moveToFirst()) {

				final AppModel model = AppModel.fromCursor(cursor);

				cursor.close();

				model.prepare(this, getSupportFragmentManager(), getSettings(),
						new AppModel.Callback() {

							@Override
							public void onComplete(boolean success) {
								if (success) {
									activateInstance(model);
								} else {
									finish();
								}
							}

						});

			} else {
				cursor.close();
				throw new Exception("No instances found in the database.");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.crash_toast_text, Toast.LENGTH_LONG)
					.show();
			finish();
		}

	}

	protected void openInstancePicker() {

		InstancePickerDialog dialog = new InstancePickerDialog(
				getSettings());

		dialog.show(getSupportFragmentManager(), null);

		// The listeners are attached after show(); cancelling the picker closes the app, and
		// choosing an instance activates it.
		dialog.setCancelable(true);

		dialog.setOnInstanceSelectedListener(new InstancePickerDialog.OnInstanceSelectedListener() {
			@Override
			public void onInstanceSelected(AppModel instance) {
				activateInstance(instance);
			}
		});

		dialog.setCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

	}

	protected void activateInstance(AppModel model) {
		model.makeCurrent(getSettings());
		setInstanceSelected(true);
		// A failure while setting up content only shows a warning toast; the main activity is
		// still launched.
		try {
			ContentManager.init(getApplication(), getSettings());
			ContentManager.configure(getSettings());
		} catch (Exception e) {
			Toast.makeText(
					this,
					"Warning:  Urban Airship is not set up correctly.  Push messaging will not work.  Please check the logs.",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		launchMainActivity();
	}

	class DatabaseLoadTask extends DatabaseTask {

		@Override
		protected void onPostExecute(Object result) {
			onDatabaseLoaded((Boolean) result);
		}

		protected void onDatabaseLoaded(Boolean result) {

			// Whatever the task returned, the database gate is opened.
			setDatabaseLoaded(true);

			if (isReadyToProceed() && isActivityResumed()) {
				selectInstance();
			}

		}
	}

	class ConfigLoadTask extends SkinConfigTask {

		@Override
		protected void onPostExecute(Object result) {
			onConfigLoaded((Boolean) result);
		}

		protected void onConfigLoaded(Boolean result) {

			// Set regardless of the result, so a failed config load does not hold up start-up.
			setConfigLoaded(true);

			if (isReadyToProceed() && isActivityResumed()) {
				selectInstance();
			}

		}
	}

	public boolean isConfigLoaded() {
		return configLoaded;
	}

	public void setConfigLoaded(boolean configLoaded) {
		this.configLoaded = configLoaded;
	}

	public boolean isDatabaseLoaded() {
		return databaseLoaded;
	}

	public void setDatabaseLoaded(boolean databaseLoaded) {
		this.databaseLoaded = databaseLoaded;
	}

	public boolean isDatabaseReady() {
		return databaseReady;
	}

	public void setDatabaseReady(boolean databaseReady) {
		this.databaseReady = databaseReady;
	}

	public boolean isInstanceSelected() {
		return instanceSelected;
	}

	public void setInstanceSelected(boolean selected) {
		this.instanceSelected = selected;
	}

	public boolean isActivityResumed() {
		return resumed;
	}

	public void setActivityResumed(boolean resumed) {
		this.resumed = resumed;
	}

	public String getUniqueDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public void onFailure(Object status) {

		// Only a missing data connection is reported to the user; other failure statuses are
		// ignored.
		if (status == DownloadTask.ResultCode.NoDataConnection) {
			NetworkUtils.notifyNoConnection(this);
		}

	}

	@Override
	public void onSuccess(UpdateCallback.Result result) {

		// The key matches the one fetchUpdates reads: with clientEventId 12 and table "Events" it
		// is "12EventsLastUpdate", so the next sync sends this lastModified value.
		getSettings()
				.openEditor()
				.putString(
						clientEventId + result.getTableName()
								+ "LastUpdate",
						result.lastModified)
				.commit();

		// Throttle times are stored in seconds; tables other than Events and Lists only get the
		// lastModified entry above.
		if (result.getTableName().equals("Events")) {
			getSettings()
					.openEditor()
					.putLong("EventsLastUpdated",
							System.currentTimeMillis() / 1000).commit();
		} else if (result.getTableName().equals("Lists")) {
			getSettings()
					.openEditor()
					.putLong("ListsLastUpdated",
							System.currentTimeMillis() / 1000).commit();
		}

	}

	public void fetchUpdates() {

		String lastUpdate;

		// Syncs when two hours (7200 s) have passed: with EventsLastUpdated 1000, a fetch happens
		// at 8200 s but not at 8199 s. The default of 0 makes the first launch always fetch.
		if (getSettings().getLong("EventsLastUpdated", 0) + TimeUnit.HOURS.toSeconds(2) <= System
				.currentTimeMillis() / 1000) {
			lastUpdate = getSettings().getString(clientEventId + "EventsLastUpdate", "");
			// The arguments are the feed URL under CloudDirectory, the feed number 1, the last
			// lastModified value (empty on first sync) and the client event id; results come back
			// through onSuccess or onFailure.
			new EventFeedTask(this)
					.execute(new Object[] {
							getSettings().getString("CloudDirectory", "")
									+ "Feeds/Feedinator/4/1/feed.json", 1,
							lastUpdate, clientEventId });
		}

		if (getSettings().getLong("ListsLastUpdated", 0) + TimeUnit.HOURS.toSeconds(2) <= System
				.currentTimeMillis() / 1000) {
			lastUpdate = getSettings().getString(clientEventId + "ListsLastUpdate", "");
			// Same throttle and arguments as the Events sync, with feed number 2 and the Lists
			// keys.
			new ListSyncTask(this)
					.execute(new Object[] {
							getSettings().getString("CloudDirectory", "")
									+ "Feeds/Feedinator/5/2/feed.json", 2,
							lastUpdate, clientEventId });
		}

	}

}
