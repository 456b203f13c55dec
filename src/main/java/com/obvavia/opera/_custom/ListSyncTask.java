/*
 * Downloads a JSON array of posts off the UI thread and replaces list 3 in the local content
 * provider with them, but only when the server's Last-Modified date is newer than the stored one.
 * doInBackground hands its params to fetchAndStoreList. That method reads the header on a first
 * connection, fetches the body through HttpClient and parses it into Items. It then deletes the
 * old list 3 rows and inserts one list row, image, image association and link per item. A run that
 * cancels the task reaches the listener through onCancelled as an UpdateStatus, and a finished run
 * reaches it through deliverResult as onSuccess.
 */
package com.obvavia.opera._custom;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera.net.HttpClient;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class ListSyncTask extends
		AsyncTask<Object, Integer, UpdateCallback.Result> {

	/**
	 * Reasons passed to onFailure; onCancelled picks NoDataConnection first, then NoUpdate, and
	 * otherwise Failed.
	 */
	public enum UpdateStatus {
		NoDataConnection, Failed, NoUpdate
	}

	/**
	 * Returns null when the server copy is unchanged or the fetch fails, because the task cancels
	 * itself. Otherwise it returns a result for table "Lists" that carries the server's
	 * Last-Modified header.
	 */
	protected UpdateCallback.Result fetchAndStoreList(Object... params) {
		String lastModified = "";
		Vector<Item> items = new Vector<Item>();
		// params[0] is the list URL and params[2] the previously stored Last-Modified text; both
		// are cast to String, so params needs at least three entries.
		String listUrl = (String) params[0];
		Context context = EventApplication.getInstance();
		Resources resources = context.getResources();
		String storedModified = (String) params[2];

		try {
			// An empty URL skips the whole fetch, so items stays empty, nothing is deleted, and a
			// result with an empty lastModified is returned.
			if (listUrl.length() > 0) {
				URL url = new URL(listUrl);
				// Open the network connection
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				// Check last modified date; the server's date is handed back for the next check
				lastModified = connection.getHeaderField("Last-Modified");
				connection.disconnect();
				// The first connection is used only for the header; the body comes from a second
				// request, so the list is downloaded only when isModifiedSince says the server
				// copy is newer.
				if (isModifiedSince(lastModified, storedModified)) {
					HttpClient client = new HttpClient();

					Bundle response = client.execute(listUrl.trim(), null, null, null);
					int responseCode = response.getInt("STATUSCODE");

					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						Item item;
						Vector<Item> listItems = new Vector<Item>();
						
				        try {
				        	// get the json root
							jsonParser = jsonFactory.createJsonParser(response.getString("RESPONSE").trim());
							// Moving to the first token before readValueAsTree makes the tree
							// start at the top-level value, which the loop below indexes as an
							// array.
							jsonParser.nextToken();
							
							jsonRoot = jsonParser.readValueAsTree();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// build json item objects, and place in the vector
						for (int i = 0; i < jsonRoot.size(); i++) {
							JsonNode jsonItem = jsonRoot.get(i);

							item = new Item();
							// The stored id is PostID plus 99, so post 5 becomes 104, and that one
							// id is reused as the _id of the list row, image, association and
							// link.
							item.setId(jsonItem.get("PostID").getValueAsLong() + 99);
							item.setName(jsonItem.get("Title").getValueAsText());
							item.setDescription(jsonItem.get("Content")
									.getValueAsText());
							item.setProfileUserName(jsonItem.get(
									"ProfileUserName").getValueAsText());
							item.setLatitude(jsonItem.get("CreationDate")
									.getValueAsDouble());
							item.setLongitude(jsonItem.get("CreationDate")
									.getValueAsDouble());
							item.setSortId(jsonItem.get("CreationDate")
									.getValueAsInt());
							// Only the first LinkList entry is read, and it serves as both the
							// link URL and the image name.
							item.setUrl(jsonItem.get("LinkList").get(0)
									.getValueAsText());
							item.setImageUrl(jsonItem.get("ProfileImageURL")
									.getValueAsText());
							item.setLinkName(jsonItem.get("LinkList").get(0)
									.getValueAsText());
							
							listItems.add(item);
						}

						items.addAll(listItems);	
					} else {
						throw new IOException("HTTP " + responseCode);
					}
				} else {
					// File was NOT modified so don't waste the bandwidth on
					// updating
					// Instead cancel, so onCancelled reports NoUpdate
					notModified = true;

					cancel(true);
					return null;
				}
			}
		} catch (Exception e) {
			// Bad URLs, network errors, error responses and parse failures all end here. Nothing
			// is deleted, and onCancelled reports Failed, so the server's date is not stored.
			e.printStackTrace();
			cancel(true);
			return null;
		}

		// Old rows are deleted only when at least one item was parsed, so an empty array from the
		// server leaves the previous list in place while the new date is still returned.
		if (items.size() > 0) {
			// delete the existing items of list 3 with their links and images
			context.getContentResolver()
					.query(Uri.parse(String.format(
							resources.getString(R.string.sql_uri),
							context.getPackageName())), null,
							"DELETE FROM Links WHERE Links.Name='Sign Up';", null,
							null);

			// Images are deleted before ImageAssociations because this subquery finds list 3's
			// images through their associations; with the order reversed, those images would no
			// longer match.
			context.getContentResolver()
					.query(Uri
							.parse(String.format(
									resources.getString(R.string.sql_uri),
									context.getPackageName())),
							null,
							"DELETE FROM Images WHERE EXISTS "
									+ "(SELECT L._id From Lists L JOIN ImageAssociations IA "
									+ "ON L._id = IA.ParentId WHERE IA.ParentType = " + ParentType.List
									+ " AND L.ListNumber = " + 3
									+ " AND IA.ImageId = Images._id" + ");",
							null, null);

			context.getContentResolver()
					.query(Uri
							.parse(String.format(
									resources.getString(R.string.sql_uri),
									context.getPackageName())),
							null,
							"DELETE FROM ImageAssociations WHERE EXISTS "
									+ "(SELECT L._id From Lists L "
									+ "WHERE ImageAssociations.ParentId = L._id "
									+ "AND L.ListNumber = " + 3
									+ ") AND ImageAssociations.ParentType = "
									+ ParentType.List + ";", null,
							null);

			// Lists rows go last because the subqueries above join on them.
			context.getContentResolver()
					.query(Uri
							.parse(String.format(
									resources.getString(R.string.sql_uri),
									context.getPackageName())),
							null,
							"DELETE FROM Lists WHERE Lists.ListNumber="
									+ 3 + ";",
							null, null);

			for (int iLoop = 0; iLoop < items.size(); iLoop++) {
				// Stops inserting if the task was cancelled meanwhile; rows already inserted stay.
				if (isCancelled())
					break;

				// add list item
				Item item = items.elementAt(iLoop);
				ContentValues values = new ContentValues();
				values.put("_id", item.getId());
				values.put("InstanceId", "1");
				values.put("ListNumber", "3");
				values.put("ParentID", "0");
				values.put("ParentType", "0");
				values.put("ParentTypeIndex", "0");
				values.put("MapId", "0");
				values.put("SyncID", "");
				values.put("Name", item.getName());
				values.put("Description", item.getDescription());
				values.put("SortID", "0");
				values.put("EmbeddedPageUrl", "");
				values.put("SlideshowFeedId", "0");
				values.put("PhoneNumber", "");
				values.put("TicketUrl", "");
				values.put("WebsiteUrl", "");
				values.put("DirectionsUrl", "");
				values.put("CustomAtt1", item.getLatitude());
				values.put("CustomAtt2", item.getLongitude());
				values.put("CustomAtt3", item.getSortId());
				values.put("CustomAtt4", "");
				values.put("CustomAtt5", "");
				values.put("CustomAtt6", "");
				values.put("CustomAtt7", "");
				values.put("CustomAtt8", "");
				values.put("CustomAtt9", "");
				values.put("CustomAtt10", "");
				// Each insert catches its own SQLException, so a failing row is logged and the
				// remaining rows and items are still inserted.
				try {
					context.getContentResolver()
							.insert(Uri
									.parse(String.format(
											resources.getString(
													R.string.generic_list_item_uri),
											context.getPackageName(), 0,
											0)), values);
				} catch (SQLException e) {
					Log.e("SQL Error",
							"Failed to insert list item, possible duplicate?");
				}

				// add an image
				values = new ContentValues();
				values.put("_id", item.getId());
				values.put("Name", item.getLinkName());
				try {
					context.getContentResolver()
							.insert(Uri.parse(String.format(
									resources.getString(R.string.image_uri),
									context.getPackageName(), 0)), values);
				} catch (SQLException e) {
					Log.e("SQL Error",
							"Failed to insert image, possible duplicate?");
				}

				// add an image association
				values = new ContentValues();
				values.put("_id", item.getId());
				values.put("ImageId", item.getId());
				values.put("ParentId", item.getId());
				values.put("ParentType", ParentType.List.getValue());
				values.put("IsDefault", 1);
				values.put("SortId", 0);
				try {
					context.getContentResolver()
							.insert(Uri
									.parse(String.format(
											resources.getString(
													R.string.image_associations_uri),
											context.getPackageName(), 0)),
									values);
				} catch (SQLException e) {
					Log.e("SQL Error",
							"Failed to insert image association, possible duplicate?");
				}

				// add link
				values = new ContentValues();
				values.put("_id", item.getId());
				values.put("ParentId", item.getId());
				values.put("ParentType", ParentType.List.getValue());
				values.put("Name", "Sign Up");
				values.put("Url", item.getUrl());
				values.put("SortID", 0);
				try {
					context.getContentResolver()
							.insert(Uri
									.parse(String.format(
											resources.getString(
													R.string.links_uri),
											context.getPackageName(), 0, 0)),
									values);
				} catch (SQLException e) {
					Log.e("SQL Error",
							"Failed to insert link, possible duplicate?");
				}
			}
		}

		// The date returned here is the header read before the download, for the caller to pass
		// back as params[2] next time.
		UpdateCallback.Result result = new UpdateCallback.Result();
		result.tableName = "Lists";
		result.lastModified = lastModified;

		return result;
	}

	/**
	 * Set just before the not-modified cancel so that onCancelled can tell NoUpdate apart from
	 * Failed.
	 */
	private boolean notModified;
	private UpdateCallback listener = null;
	/**
	 * The parser and tree are written by fetchAndStoreList on the background thread; the factory
	 * is built once in the constructor.
	 */
	private JsonParser jsonParser;
	private JsonNode jsonRoot;
	private MappingJsonFactory jsonFactory;
	
	@Override
	protected UpdateCallback.Result doInBackground(Object... params) {
		return fetchAndStoreList(params);
	}

	@Override
	protected void onPostExecute(UpdateCallback.Result result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	public ListSyncTask(UpdateCallback callback) {
		this.listener = callback;
		
		jsonFactory = new MappingJsonFactory();
	}

	@Override
	protected void onCancelled() {
		// Network state is checked first, so with no connection the listener gets NoDataConnection
		// even if notModified was set.
		if (listener != null) {
			if (!NetworkUtils.isNetworkAvailable(EventApplication.getInstance()))
				listener.onFailure(UpdateStatus.NoDataConnection);
			else if (notModified)
				listener.onFailure(UpdateStatus.NoUpdate);
			else
				listener.onFailure(UpdateStatus.Failed);
		}

		super.onCancelled();
	}

	protected void reportProgress(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected void deliverResult(UpdateCallback.Result result) {
		// A task already cancelled reports through onCancelled instead of onSuccess.
		if (!isCancelled()) {
			if (listener != null) {
				listener.onSuccess(result);
			}
			super.onPostExecute(result);
		} else
			onCancelled();

	}

	/**
	 * Returns true, meaning download, when the stored date is empty or either date fails to parse
	 * with the English pattern below. It returns false only when both parse and the stored one is
	 * at or after the server's. For example, server 1000 ms and stored 1000 ms give false, while
	 * server 2000 ms and stored 1000 ms give true.
	 */
	static boolean isModifiedSince(String remoteDate, String lastModifiedDate) {
		boolean modified = true;
		if (!StringUtils.isEmpty(lastModifiedDate)) {
			Date localMod = null;
			Date remoteMod = null;
			try {
				remoteMod = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
						.parse(remoteDate);
				localMod = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
						.parse(lastModifiedDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A date that is missing or fails to parse becomes 0, which forces a download.
			long remoteval = (remoteMod != null) ? remoteMod.getTime() : 0;
			long localval = (localMod != null) ? localMod.getTime() : 0;
			// if remotedate is not 0 and localdate is not 0 and localdate >=
			// remotedate then no update is necessary, return false
			if (!(remoteval == 0 || localval == 0) && localval >= remoteval) {
				modified = false;
			}

		}

		return modified;
	}

}
