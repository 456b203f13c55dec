package com.obvavia.opera.models;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.obvavia.opera.R;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.NetworkUtils;

/**
 * One instance (event) of the guide, a row of the Instances table. The selected one is kept in the
 * skin settings.
 */
public class AppModel {

	public interface Callback {
		void onComplete(boolean success);
	}

	private static final String CURRENT_ID = "CurrentInstanceID";
	private static final String CURRENT_NAME = "CurrentInstanceName";

	private final long id;
	private final String name;

	private AppModel(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The current instance's id, or -1 before one is selected.
	 */
	public static long getCurrentEventId(AppPreferences preferences) {
		return preferences.getLong(CURRENT_ID, -1);
	}

	public static long getAppId(AppPreferences preferences) {
		return preferences.getLong(CURRENT_ID, 0);
	}

	/**
	 * The instance selected earlier, or null.
	 */
	public static AppModel getCurrent(Context context, AppPreferences settings) {
		if (!settings.contains(CURRENT_ID)) {
			return null;
		}
		return new AppModel(settings.getLong(CURRENT_ID, 0), settings.getString(
				CURRENT_NAME, ""));
	}

	/**
	 * Succeeds when the instance is still active in the database.
	 */
	public void prepare(Context context, FragmentManager fragmentManager,
			AppPreferences settings, Callback callback) {
		Cursor cursor = context.getContentResolver().query(
				NetworkUtils.contentUri(context, R.string.instance_path, id), null, null, null, null);
		boolean active = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		callback.onComplete(active);
	}

	public static Cursor queryAll(Context context) {
		return context.getContentResolver().query(
				NetworkUtils.contentUri(context, R.string.instances_path),
				new String[] { "_id", "Name", "Image" }, null, null, "_id");
	}

	public static AppModel fromCursor(Cursor cursor) {
		return new AppModel(cursor.getLong(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("Name")));
	}

	public void makeCurrent(AppPreferences settings) {
		settings.edit().putLong(CURRENT_ID, id).putString(CURRENT_NAME, name).commit();
	}

}
