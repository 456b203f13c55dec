/*
 * Runs a feed sync off the main thread and reports the outcome to an UpdateCallback on the main
 * thread. doInBackground checks the network first. It then compares the feed's Last-Modified
 * header with the saved value and, only on a change, downloads and parses the posts into
 * ContentValues. If at least one post was parsed, it deletes the earlier feed rows and inserts the
 * new ones. It returns the table name and the new Last-Modified value for the caller to save. The
 * status field carries the failure reason from doInBackground over to onPostExecute.
 */
package com.obvavia.opera._custom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.net.HttpClient;
import com.obvavia.opera.tasks.DownloadTask;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Downloads the events feed and stores its posts as Events rows of the current instance, in place
 * of the rows stored from it before. params[0] is the feed URL and params[2] the Last-Modified
 * value saved from the previous run.
 */
public class EventFeedTask extends AsyncTask<Object, Integer, UpdateCallback.Result> {

	/**
	 * The data type index of the events that come from the feed.
	 */
	private static final int FEED_EVENTS = 1;

	private final UpdateCallback listener;
	/**
	 * Stays Failed unless a check below sets it, so a non-200 reply, an empty feed and any
	 * exception all report Failed.
	 */
	private DownloadTask.ResultCode status = DownloadTask.ResultCode.Failed;

	public EventFeedTask(UpdateCallback callback) {
		this.listener = callback;
	}

	@Override
	protected UpdateCallback.Result doInBackground(Object... params) {
		Context context = EventApplication.getInstance();
		// Without a connection nothing is fetched and stored rows are left as they are.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			status = DownloadTask.ResultCode.NoDataConnection;
			return null;
		}
		try {
			String feedUrl = (String) params[0];
			HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl)
					.openConnection();
			// The header comes from its own connection, made before the full download, so an
			// unchanged feed costs no parsing or database work.
			String lastModified = connection.getHeaderField("Last-Modified");
			connection.disconnect();
			// params[2] is the value from the previous run; when the helper finds no change, the
			// result is null with NoUpdate.
			if (!ListSyncTask.isModifiedSince(lastModified, (String) params[2])) {
				status = DownloadTask.ResultCode.NoUpdate;
				return null;
			}
			Bundle response = new HttpClient().execute(feedUrl, null, null, null);
			if (response.getInt("STATUSCODE") != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long locationId = currentLocation(context);
			ArrayList<ContentValues> events = new ArrayList<ContentValues>();
			for (JsonNode post : new ObjectMapper().readTree(response.getString("RESPONSE"))) {
				ContentValues values = new ContentValues();
				// Row ids are the post id offset by 99; PostID 5 becomes _id 104.
				values.put("_id", post.get("PostID").getValueAsLong() + 99);
				values.put("LocationID", locationId);
				values.put("DataTypeIndex", FEED_EVENTS);
				values.put("Name", post.get("Title").getValueAsText());
				values.put("Description", post.get("Content").getValueAsText());
				// A post has only a creation time, so it is stored as both start and end of a
				// zero-length event.
				values.put("StartDate", post.get("CreationDate").getValueAsLong());
				values.put("EndDate", post.get("CreationDate").getValueAsLong());
				events.add(values);
			}
			// Returning here, before the delete, keeps the previous feed rows when the new feed
			// parses to nothing.
			if (events.isEmpty()) {
				return null;
			}
			String packageName = context.getPackageName();
			// The raw SQL is passed through query on the sql URI and removes only rows of this
			// feed's data type, so events of other types survive the refresh.
			context.getContentResolver().query(
					Uri.parse(String.format(context.getString(R.string.sql_uri), packageName)),
					null, "DELETE FROM Events WHERE DataTypeIndex = " + FEED_EVENTS + ";",
					null, null);
			Uri eventUri = Uri.parse(String.format(context.getString(R.string.event_uri),
					packageName, 0));
			for (ContentValues values : events) {
				context.getContentResolver().insert(eventUri, values);
			}
			UpdateCallback.Result result = new UpdateCallback.Result();
			result.tableName = "Events";
			// The caller gets the header value of this download to pass back as params[2] on the
			// next run.
			result.lastModified = lastModified;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(UpdateCallback.Result result) {
		// Without a callback the result is dropped; the rows are already stored.
		if (listener == null) {
			return;
		}
		if (result == null) {
			listener.onFailure(status);
		} else {
			listener.onSuccess(result);
		}
	}

	/**
	 * The first location of the current instance (the first instance before one is chosen), or 0
	 * when it has none.
	 */
	private long currentLocation(Context context) {
		// When no instance is saved in the preferences, appId is 0 and the first row of
		// AppModel.queryAll is used instead; its locations are sorted by id, and the lowest id is
		// returned.
		long appId = AppModel.getAppId(AppPreferences.getPreferences(context,
				EventApplication.getSkin()));
		if (appId == 0) {
			Cursor instances = AppModel.queryAll(context);
			appId = instances.moveToFirst() ? instances.getLong(0) : 0;
			instances.close();
		}
		Cursor cursor = context.getContentResolver().query(
				NetworkUtils.contentUri(context, R.string.locations_path, appId),
				new String[] { "Locations._id" }, null, null, "Locations._id");
		long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
		cursor.close();
		return id;
	}

}
