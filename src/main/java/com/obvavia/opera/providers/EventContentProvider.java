/*
 * Serves the app's per-instance SQLite database through Android's ContentProvider interface,
 * turning content URIs into table joins and row filters. A UriMatcher built from string-resource
 * path patterns maps each URI to a UriType. That type picks the tables, joins and fixed where
 * text, and ids, parent types and data type indexes are read from fixed path segment positions.
 * Every entry point first compares the open DatabaseHelper's file name with the current instance
 * id from AppPreferences, and reopens the helper when they differ. Writes notify the
 * ContentResolver on their URI, which reaches cursors that query registered on that URI.
 */
package com.obvavia.opera.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.opera.R;
import com.obvavia.opera.database.DatabaseHelper;
import com.obvavia.opera.enums.EventOption;
import com.obvavia.opera.enums.FeatureToggle;
import com.obvavia.opera.enums.ItemFeature;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.enums.UriType;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.Logger;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * All data methods are synchronized on the provider, so the check-and-replace of dbHelper and the
 * database work after it do not interleave between threads. applyBatch relies on Java monitors
 * being reentrant, because its operations call back into insert, update or delete on the same
 * thread.
 */
public class EventContentProvider extends ContentProvider {
	/**
	 * Helper for the currently selected instance's database file. It is closed and replaced
	 * whenever its file name no longer equals the current instance id plus ".sqlite".
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Built once in onCreate. Its match codes are UriType ordinals, which query, getType, insert,
	 * delete and update turn back into UriType through fromOrdinal.
	 */
	private UriMatcher uriMatcher;
	private static final String logTag = Logger.makeLogTag(EventContentProvider.class);

	/**
	 * Registers every path pattern under the single authority with the ordinal of its UriType.
	 * Because the patterns live in string resources, the segment positions the other methods read
	 * (for example segment 1 as an instance id) hold only while those resource patterns keep the
	 * same layout. An unmatched URI yields UriMatcher.NO_MATCH, which is passed to
	 * UriType.fromOrdinal unchanged.
	 */
	private UriMatcher buildUriMatcher(Resources r) {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.obvavia.opera", r.getString(R.string.ads_path),
				UriType.Ads.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.assets_path), UriType.Assets.ordinal());

		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.asset_path), UriType.Asset.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.event_path), UriType.Event.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.data_type_list_path),
				UriType.DataTypeList.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.data_type_list_for_parent_path),
				UriType.DataTypeListForParent.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.detail_content_controls_path),
				UriType.DetailContentControls.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.event_info_path), UriType.EventInfo.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.event_path), UriType.Event.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.event_w_item_info_path),
				UriType.EventWithItemInfo.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.featured_path), UriType.Featured.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.feedinator_path),
				UriType.Feedinator.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.feeds_path), UriType.Feeds.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.feed_type_path), UriType.FeedType.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.generic_list_item_path),
				UriType.GenericListItem.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.instances_path), UriType.Instances.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.instance_path), UriType.Instance.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.item_path), UriType.Item.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.links_path), UriType.Links.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.locations_path), UriType.Locations.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.menuitems_path), UriType.MenuItems.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.menuitems_submenu_path),
				UriType.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.menuitems_sliding_path),
				UriType.MenuItemsSliding.ordinal());
		matcher.addURI("com.obvavia.opera", r.getString(R.string.note_path),
				UriType.Note.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.push_topic_path),
				UriType.PushMessageTopics.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.scavenger_list_path),
				UriType.ScavengerList.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.scavenger_item_path),
				UriType.ScavengerItem.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.settings_path), UriType.Settings.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.sponsor_path), UriType.Sponsor.ordinal());
		matcher.addURI("com.obvavia.opera", r.getString(R.string.sql_path),
				UriType.Sql.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.stories_path), UriType.Stories.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.story_path), UriType.Story.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.subitem_path), UriType.SubItem.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.ticker_path), UriType.Ticker.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_path), UriType.TiledMap.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_annotations_path),
				UriType.TiledMapAnnotations.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_flags_path),
				UriType.TiledMapFlags.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_layers_path),
				UriType.TiledMapLayers.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_layer_path),
				UriType.TiledMapLayer.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.tiled_map_search_path),
				UriType.TiledMapSearch.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.time_intervals_path),
				UriType.TimeIntervals.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.timespan_path), UriType.Timespan.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.timespan_for_parent_path),
				UriType.TimespanForParent.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.userdata_path), UriType.UserData.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.userdata_totals_path),
				UriType.UserDataTotals.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.vendor_path), UriType.Vendor.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.vendor_item_path),
				UriType.VendorItem.ordinal());
		matcher.addURI("com.obvavia.opera",
				r.getString(R.string.weather_path), UriType.Weather.ordinal());
		// These two patterns are handled only by insert. query and getType have no case for them
		// and throw IllegalArgumentException through their default branches.
		matcher.addURI("com.obvavia.opera", r.getString(R.string.image_path), UriType.Image.ordinal());
		matcher.addURI("com.obvavia.opera", r.getString(R.string.image_associations_path), UriType.ImageAssociations.ordinal());
		
		return matcher;
	}
	
	/**
	 * Builds the matcher and opens a helper for whichever instance AppPreferences reports as
	 * current at creation time. Returning true tells Android the provider is ready; later calls
	 * may swap the helper when the current instance changes.
	 */
	@Override
	public boolean onCreate() {
		uriMatcher = buildUriMatcher(this.getContext().getResources());
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());

		dbHelper = new DatabaseHelper(this.getContext(), instanceId);

		return true;
	}

	/**
	 * Turns the URI into a table expression and a fixed where fragment on a SQLiteQueryBuilder,
	 * then runs it with the caller's projection, selection, arguments and sort order. The Sql type
	 * skips the builder and runs the selection itself as raw SQL. Any non-null cursor is
	 * registered for change notifications on the request URI.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Log.v(logTag, "query(uri=" + uri + ", proj="
				+ Arrays.toString(projection) + ")");

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		UriType matchedUri = UriType.fromOrdinal(this.uriMatcher.match(uri));
		// Read on every call rather than cached, because the current instance can change between
		// calls.
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());

		// Per-instance preferences; only the DataTypeList branch reads them, for the past-event
		// filter.
		AppPreferences appPrefs = AppPreferences.getPreferences(this.getContext(),
				instanceId);

		// Example: with instance id 42 the expected file is "42.sqlite". If the helper points at
		// any other file, it is closed and replaced before the database is opened, so the query
		// reads the current instance's file.
		if (!dbHelper.getFileName().equalsIgnoreCase(
				String.format("%1$s.sqlite", instanceId))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(this.getContext(), instanceId);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		StringBuilder sb = new StringBuilder();
		// Sql URIs carry the whole statement in the selection argument. No arguments are bound,
		// and the projection and sort order are not used.
		if (matchedUri == UriType.Sql) {
			try {
				c = db.rawQuery(selection, null);
				// runs the statement now, as a device's ContentResolver does
				c.getCount();
			} catch (Exception e) {
				// The error is only logged. If rawQuery itself threw, c stays null and the caller
				// receives null.
				Logger.logError(logTag, e.getMessage());
			}
		} else {
			// Assigned by the branches that build per-parent joins; the other branches leave it
			// unset.
			ParentType parentType;
			switch (matchedUri) {
			// Path segment 1 is an instance id and segment 3 a parent EventInfo id. Rows of
			// instance 0 are shared and are included alongside the requested instance.
			case EventInfo: {
				queryBuilder.setTables("EventInfo");
				sb.append("(").append("EventInfo.InstanceID=").append(0)
						.append(" OR ").append("EventInfo.InstanceID=")
						.append(uri.getPathSegments().get(1)).append(")");
				sb.append(" AND ");
				sb.append("EventInfo.ParentEventInfoID");
				String parentEventInfoId = uri.getPathSegments().get(3);
				// Any parent id below 1 selects top-level rows: "0" yields ParentEventInfoID<1,
				// while "7" yields ParentEventInfoID=7. A non-numeric segment makes
				// Integer.valueOf throw NumberFormatException.
				if (Integer.valueOf(parentEventInfoId) < 1)
					sb.append("<1");
				else
					sb.append("=").append(parentEventInfoId);
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case DetailContentControls: {
				queryBuilder.setTables("DetailContentControls");
				// Segment 1 is the data type and segment 3 its index, both appended unquoted. For
				// example, segments 3 and 2 give DataType = 3 AND DataTypeIndex = 2.
				sb.append("DataType = ").append(uri.getPathSegments().get(1))
						.append(" AND DataTypeIndex = ")
						.append(uri.getPathSegments().get(3));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Instances: {
				queryBuilder.setTables("Instances");
				// Only active instances are listed; the caller's selection can narrow this
				// further.
				queryBuilder.appendWhere("Active=1");
				break;
			}
			case Timespan:
			case TimespanForParent: {
				// Segment layout: 1 is the instance id, 4 the data type index and 6 the time
				// interval id. The ForParent form adds a parent type value at 7 and the parent id
				// at 9.
				String instId = uri.getPathSegments().get(1);
				int dataTypeInstance = Integer.valueOf(uri.getPathSegments()
						.get(4));
				int parentInstance = 0;
				ParentType parType = null;
				String timeIntervalId = uri.getPathSegments().get(6);
				if (matchedUri == UriType.TimespanForParent) {
					parType = ParentType.fromValue(Integer.valueOf(uri.getPathSegments().get(7)));
					parentInstance = Integer.valueOf(uri.getPathSegments().get(9));
				}

				// Timespans always list events, so the option, default joins and UserData join
				// below are looked up for the Event parent type.
				parentType = ParentType.Event;
				// An event belongs to an interval only when it starts and ends inside it. The LEFT
				// JOIN keeps intervals that contain no events, with null event columns.
				sb.append(
						"TimeIntervals LEFT JOIN Events ON Events.StartDate >= TimeIntervals.StartDate AND Events.EndDate <= TimeIntervals.EndDate");
				// With the UseItemInfo option, each event is inner-joined to its items through
				// Participants. Events with no participant drop out, and an event with several
				// items yields one row per item.
				if (AppPreferences.isEventOptionEnabled(parentType,
						dataTypeInstance, EventOption.UseItemInfo))
					sb.append(" JOIN Participants ON "
							+ "Events._id"
							+ " = "
							+ "Participants.EventID JOIN Items ON "
							+ "Participants.ItemID = Items._id");
				// UserData is matched on the event id and the parent type's numeric value, so each
				// event row carries the user's own data for it when present.
				sb.append(NetworkUtils.getDefaultJoins(parentType))
						.append(" LEFT JOIN UserData ON ").append("Events._id")
						.append(" = ").append("UserData.ParentId")
						.append(" AND ").append("UserData.ParentType")
						.append(" = ").append(parentType.getValue());
				if (matchedUri == UriType.TimespanForParent)
					sb.append(NetworkUtils.getParentJoin(parentType, parType));
				queryBuilder.setTables(sb.toString());

				sb = new StringBuilder();
				// Instances._id IS NULL admits rows where the joins found no instance row, such as
				// intervals without events. Otherwise the instance must be active and equal to the
				// path's instance id.
				sb.append(
						"(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ")
						.append(instId).append("))");
				// A data type index of 0 or less adds no index filter, so events of every index in
				// the interval are returned.
				if (dataTypeInstance > 0)
					sb.append(" AND Events.DataTypeIndex = ").append(
							dataTypeInstance);
				sb.append(" AND TimeIntervals._id = ").append(timeIntervalId);
				if (matchedUri == UriType.TimespanForParent) {
					sb.append(" AND ").append(NetworkUtils.getParentWhere(parentType, parType,
							parentInstance));
				}
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case DataTypeList:
			case DataTypeListForParent: {
				// Segment 3 holds the ParentType value of the listed rows and segment 5 the data
				// type index. The ForParent form adds a parent type at segment 7 and a parent id
				// at segment 9.
				parentType = ParentType.fromValue(Integer.valueOf(uri.getPathSegments()
						.get(3)));
				int dataTypeInstance = Integer.valueOf(uri.getPathSegments().get(
						5));

				String parentTableName = NetworkUtils.getTableName(parentType);
				// superParType and superTableName name the rows that images attach to. They differ
				// from the listed type only for event lists that take item info, where the default
				// image comes from the joined item.
				ParentType superParType = parentType;
				String superTableName = parentTableName;
				sb.append(parentTableName);

				if (parentType == ParentType.Event
						&& AppPreferences.isEventOptionEnabled(parentType, dataTypeInstance,
								EventOption.UseItemInfo)) {
					superParType = ParentType.Item;
					superTableName = NetworkUtils.getTableName(superParType);
					sb.append(
							" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				}
				int parentInstance = 0;
				ParentType parType = null;

				if (matchedUri == UriType.DataTypeListForParent) {
					parType = ParentType.fromValue(Integer.valueOf(uri.getPathSegments().get(7)));
					parentInstance = Integer
							.valueOf(uri.getPathSegments().get(9));

				}
				sb.append(" LEFT JOIN ImageAssociations ON ")
						.append(superTableName)
						.append("._id")
						.append(" = ")
						.append("ImageAssociations.ParentId")
						.append(" AND ")
						.append("ImageAssociations.ParentType")
						.append(" = ")
						.append(superParType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				// Default joins are added for plain lists of any type, but for parent-filtered
				// lists only when the rows are events.
				if (matchedUri == UriType.DataTypeList
						|| parentType == ParentType.Event)
					sb.append(NetworkUtils.getDefaultJoins(parentType));

				// Per-type feature toggles decide which user-data joins exist, so the columns a
				// caller can project depend on these settings. With all three toggles off,
				// UserData is not joined at all.
				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ")
							.append(parentTableName)
							.append("._id")
							.append(" = ")
							.append("UserData.ParentId")
							.append(" AND ")
							.append("UserData.ParentType")
							.append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, dataTypeInstance,
							FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType,
							dataTypeInstance, FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType,
							dataTypeInstance, FeatureToggle.TotalVotesEnabled);

					// Totals are joined only inside the UserData branch, so a totals toggle has no
					// effect while favorites, ratings and votes are all off.
					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append(parentTableName)
								.append("._id")
								.append(" = ")
								.append("UserDataTotals.ParentID")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ")
								.append(parentType);
					}
				}
				// Sponsor lists also carry their tags through two LEFT JOINs, giving one row per
				// tag association.
				if (parentType == ParentType.Sponsor) {
					sb.append(" LEFT JOIN TagAssociations ON ")
							.append("Sponsors._id")
							.append(" = ")
							.append("TagAssociations.ParentID")
							.append(" AND ")
							.append("TagAssociations.ParentType")
							.append(" = ")
							.append(parentType)
							.append(
									" LEFT JOIN Tags ON TagAssociations.TagID = Tags._id");
				}
				if (matchedUri == UriType.DataTypeListForParent) {
					sb.append(NetworkUtils.getParentJoin(parentType, parType));
				}
				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				// Pieces are joined with AND only when something is already present. If no filter
				// applies, sb stays empty and nothing is appended to the builder.
				if (matchedUri == UriType.DataTypeListForParent) {
					sb.append(NetworkUtils.getParentWhere(parentType, parType,
							parentInstance));
				}
				if (dataTypeInstance > 0) {
					if (sb.length() != 0)
						sb.append(" AND ");
					// Lists are keyed by ListNumber and every other type by DataTypeIndex. For
					// example, a non-list type with index 3 adds (<table>.DataTypeIndex = 3),
					// where the table name comes from NetworkUtils.getTableName.
					sb.append(String.format("(%1$s.%2$s = ", parentTableName,
							parentType == ParentType.List ? "ListNumber"
									: "DataTypeIndex")).append(dataTypeInstance)
							.append(")");
				}
				if (parentType == ParentType.Event) {
					// HidePastEvents must be exactly 1; the default of -1 keeps past events. The
					// cutoff is the current Unix time in seconds minus HidePastEventsInterval,
					// which defaults to 86400 seconds (one day). Example: at 1,700,000,000 s with
					// the default interval, only events with StartDate above 1,699,913,600 remain.
					if (appPrefs.getInt("HidePastEvents", -1) == 1) {
						Date date = new Date();
						if (sb.length() > 0)
							sb.append(" AND ");
						sb.append("Events.StartDate > ").append(
								Integer.toString((int) (date.getTime()
										/ 1000 - appPrefs.getInt(
										"HidePastEventsInterval", 86400))));

					}
				}
				if (sb.length() > 0) {
					queryBuilder.appendWhere(sb.toString());
				}
				break;
			}
			case Event:
			case EventWithItemInfo: {
				// Segment 1 is the event id. Toggles and the notes feature are looked up with data
				// type index 0 here, not per index.
				parentType = ParentType.Event;
				// the image join follows the item when event rows carry item info
				ParentType imageParentType = parentType;
				String parTable = "Events";
				if (matchedUri == UriType.EventWithItemInfo) {
					parTable = "Items";
					imageParentType = ParentType.Item;
					// Participants and Items are inner-joined, so an event with no participant
					// yields no row in this form. An event with several participants yields one
					// row per item.
					sb.append(
							"Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				} else
					sb.append("Events");
				sb.append(" LEFT JOIN ImageAssociations ON ").append(parTable)
						.append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(imageParentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				// These are inner joins, so an event whose LocationID has no location row, or
				// whose location has no instance row, is not returned.
				sb.append(" JOIN Locations ON ")
						.append("Events.LocationID").append(" = ")
						.append("Locations").append("._id").append(" JOIN ")
						.append("Instances on ").append("Locations")
						.append(".InstanceID").append(" = ")
						.append("Instances").append("._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("Events")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("Events").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ").append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}

				// Notes are joined by event id and parent type only when the UseNotes feature is
				// on for events.
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("Events").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}
				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("Events._id=").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Featured: {
				// Featured rows find their default image through the numeric value of the
				// FeaturedContent parent type.
				sb.append("Featured LEFT JOIN ImageAssociations ON ")
						.append("Featured").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(ParentType.FeaturedContent.getValue())
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				queryBuilder.setTables(sb.toString());
				// Segment 1 is the instance id; rows of instance 0 are shared across instances.
				queryBuilder.appendWhere("(Featured.InstanceID = "
						+ uri.getPathSegments().get(1) + " OR Featured.InstanceID = 0)");
				break;
			}
			case Item: {
				// Item, SubItem, Vendor, VendorItem and Sponsor share one pattern. Each joins the
				// default image, user data and totals when their toggles allow, notes when
				// enabled, then map annotations, layers and maps. The result is filtered to the
				// single row id in segment 1.
				parentType = ParentType.Item;
				sb.append("Items LEFT JOIN ImageAssociations ON ")
						.append("Items").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("Items.")
							.append("_id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("Items").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("Items").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				// A row placed on several layers or maps yields one result row per annotation.
				// With no annotation, the map columns are null.
				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("Items").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("Items._id = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case SubItem: {
				// Same join chain as Item, keyed on SubItems and the SubItem parent type.
				parentType = ParentType.SubItem;
				sb.append("SubItems LEFT JOIN ImageAssociations ON ")
						.append("SubItems").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("SubItems")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("SubItems").append("._id").append(" = ")
								.append("UserDataTotals.ParentId").append(" AND ")
								.append("UserDataTotals.ParentType").append(" = ")
								.append(parentType);
					}
				}
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("SubItems").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("SubItems").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("SubItems._id = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Vendor: {
				// Same join chain as Item, keyed on Vendors and the Vendor parent type.
				parentType = ParentType.Vendor;
				sb.append("Vendors LEFT JOIN ImageAssociations ON ")
						.append("Vendors").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("Vendors")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("Vendors").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("Vendors").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("Vendors").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("Vendors._id = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case VendorItem: {
				// Same join chain as Item, keyed on VendorItems and the VendorItem parent type.
				parentType = ParentType.VendorItem;
				sb.append("VendorItems LEFT JOIN ImageAssociations ON ")
						.append("VendorItems").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("VendorItems")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("VendorItems").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("VendorItems").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("VendorItems").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("VendorItems._id = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Sponsor: {
				// Same join chain as Item, keyed on Sponsors and the Sponsor parent type.
				parentType = ParentType.Sponsor;
				sb.append("Sponsors LEFT JOIN ImageAssociations ON ")
						.append("Sponsors").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
						FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("Sponsors")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, 0, FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType, 0,
							FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("Sponsors").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}
				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType, 0,
						ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("Sponsors").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("Sponsors").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("Sponsors._id = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());

				break;
			}
			case GenericListItem: {
				parentType = ParentType.List;
				// Segment 1 is the list number used to look up toggles and the notes feature.
				// Segment 3 is the row id selected at the end.
				int dataTypeInstance = Integer.valueOf(uri.getPathSegments()
						.get(1));

				sb.append("Lists LEFT JOIN ImageAssociations ON ")
						.append("Lists").append("._id").append(" = ")
						.append("ImageAssociations.ParentId").append(" AND ")
						.append("ImageAssociations.ParentType").append(" = ")
						.append(parentType)
						.append(
								" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				Boolean favoritesEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.FavoritesEnabled);
				Boolean ratingsEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.RatingsEnabled);
				Boolean votesEnabled = AppPreferences.isToggleEnabled(parentType,
						dataTypeInstance, FeatureToggle.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnabled) {
					sb.append(" LEFT JOIN UserData ON ").append("Lists")
							.append("._id").append(" = ")
							.append("UserData.ParentId").append(" AND ")
							.append("UserData.ParentType").append(" = ")
							.append(parentType);

					Boolean totalFavoritesEnabled = AppPreferences.isToggleEnabled(
							parentType, dataTypeInstance,
							FeatureToggle.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = AppPreferences.isToggleEnabled(parentType,
							dataTypeInstance, FeatureToggle.AvgRatingEnabled);
					Boolean totalVotesEnabled = AppPreferences.isToggleEnabled(parentType,
							dataTypeInstance, FeatureToggle.TotalVotesEnabled);

					if (totalFavoritesEnabled || avgRatingEnabled
							|| totalVotesEnabled) {
						sb.append(" LEFT JOIN UserDataTotals ON ")
								.append("Lists").append("._id").append(" = ")
								.append("UserDataTotals.ParentId")
								.append(" AND ")
								.append("UserDataTotals.ParentType")
								.append(" = ").append(parentType);
					}
				}

				Boolean useNotes = AppPreferences.isItemFeatureEnabled(parentType,
						dataTypeInstance, ItemFeature.UseNotes);
				if (useNotes) {
					sb.append(" LEFT JOIN ").append("Notes").append(" ON ")
							.append("Lists").append("._id").append(" = ")
							.append("Notes.ParentID").append(" AND ")
							.append("Notes.ParentType").append(" = ")
							.append(parentType);
				}

				sb.append(" LEFT JOIN ").append("MapAnnotations").append(" ON ")
						.append("Lists").append("._id").append(" = ")
						.append("MapAnnotations").append(".ParentId")
						.append(" AND ").append("MapAnnotations")
						.append(".ParentType").append(" = ").append(parentType)
						.append(" LEFT JOIN ").append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID").append(" = ")
						.append("MapLayers").append("._id")
						.append(" LEFT JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				sb.append("Lists._id = ").append(uri.getPathSegments().get(3));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Instance: {
				queryBuilder.setTables("Instances");
				// Inactive instances stay hidden even when requested by id.
				sb.append("Active=1 AND _id=").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}

			case Links: {
				// Segment 1 is the parent id and segment 3 its ParentType value; a non-numeric
				// segment throws NumberFormatException.
				int parId = Integer.valueOf(uri.getPathSegments().get(1));

				ParentType parType = ParentType.fromValue(Integer.valueOf(uri
						.getPathSegments().get(3)));

				boolean isEvent = parType == ParentType.Event;

				// The option is read for events at index 0, so it applies to every event's links
				// alike.
				boolean useItemInfo = AppPreferences.isEventOptionEnabled(ParentType.Event, 0,
						EventOption.UseItemInfo);

				sb.append("Links");
				// With item info on, links are stored against items. These joins walk from each
				// link's item through Participants to its events, so the filter below can match on
				// the event id.
				if (isEvent && useItemInfo) {
					sb.append(" JOIN Items ON Links.ParentID = Items._id");
					sb.append(
							" JOIN Participants ON Items._id = Participants.ItemID")
							.append(" JOIN Events ON Participants.EventID = Events._id");
				}
				// Rewriting parType makes the ParentType filter look for item links instead of
				// event links.
				if (isEvent && useItemInfo)
					parType = ParentType.Item;

				queryBuilder.setTables(sb.toString());

				sb = new StringBuilder();
				if (isEvent && useItemInfo)
					sb.append("Events._id").append(" = ");
				else
					sb.append("ParentID").append(" = ");
				// Example: event 5 with item info gives Events._id = 5 AND ParentType = followed
				// by the Item parent type. Otherwise it gives ParentID = 5 AND ParentType =
				// followed by the parent type from segment 3.
				sb.append(parId).append(" AND ");
				sb.append("ParentType").append(" = ").append(parType);

				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Locations: {

				queryBuilder.setTables("Locations JOIN Instances ON "
						+ "Locations.InstanceID = Instances._id");
				// Locations of instance 0 are shared. Both the shared and the requested instance
				// must be active for their locations to appear.
				sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ")
						.append(uri.getPathSegments().get(1)).append(")");
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding: {

				queryBuilder.setTables("MenuItems");
				sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ")
						.append(uri.getPathSegments().get(1)).append(")");
				// The three menu forms differ only in their parent filter. Top level treats 0 or
				// an empty string as no parent, a submenu takes its parent id from segment 3, and
				// the sliding form keeps everything except rows of type 12 that sit under a
				// parent.
				if (matchedUri == UriType.MenuItemsSubMenu)
					sb.append(" AND ParentMenuItemID = ").append(
							uri.getPathSegments().get(3));
				else if (matchedUri == UriType.MenuItems)
					sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				else if (matchedUri == UriType.MenuItemsSliding)
					sb.append(" AND NOT (Type == ").append(12).append(
							" AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case TiledMap: {
				queryBuilder.setTables("Maps");
				// Segment 1 is the map file name, placed inside single quotes.
				sb.append("FileName = '").append(uri.getPathSegments().get(1)).append("'");
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case TiledMapAnnotations: {
				queryBuilder.setTables("MapAnnotations");
				sb.append("LayerID = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case TiledMapLayers: {
				queryBuilder.setTables("MapLayers");
				sb.append("MapID = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case TiledMapFlags: {
				queryBuilder.setTables("MapPins");
				sb.append("MapID = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case TiledMapSearch: {
				// Inner joins keep only annotations whose layer and map both exist.
				sb.append("MapAnnotations").append(" JOIN ")
						.append("MapLayers").append(" ON ")
						.append("MapAnnotations").append(".LayerID")
						.append(" = ").append("MapLayers").append("._id")
						.append(" JOIN ").append("Maps").append(" ON ")
						.append("MapLayers").append(".MapID").append(" = ")
						.append("Maps").append("._id");

				queryBuilder.setTables(sb.toString());
				sb = new StringBuilder();
				String search = uri.getPathSegments().get(3).trim();
				// The trimmed term is escaped so it can sit inside the quoted LIKE pattern.
				// Example: O'Hare becomes 'O''Hare', then O''Hare, giving LIKE '%O''Hare%'.
				search = DatabaseUtils.sqlEscapeString(search);
				// drop the surrounding quotes added by the escaping
				search = (String) search.subSequence(1, search.length() - 1);
				// Segment 1 restricts the search to one map. SQLite's LIKE matches ASCII letters
				// regardless of case.
				sb.append("Maps._id = ").append(uri.getPathSegments().get(1))
						.append(" AND ")
						.append("MapAnnotations.Name LIKE '%").append(search)
						.append("%'");
				queryBuilder.appendWhere(sb.toString());

				break;
			}
			case PushMessageTopics: {
				// No fixed filter; the caller's selection alone picks the rows.
				queryBuilder.setTables("PushMessageTopics");
				break;
			}
			// The list and single-item forms use the same join and no fixed filter. Items without
			// a completion row keep null ScavCompletes columns.
			case ScavengerList: {
				queryBuilder.setTables("ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID");
				break;
			}
			case ScavengerItem: {
				queryBuilder.setTables("ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID");
				break;
			}
			case Settings: {
				queryBuilder.setTables("Settings");
				break;
			}
			case Note: {
				queryBuilder.setTables("Notes");

				// Segment 1 is the parent type, parsed so a non-numeric value throws
				// NumberFormatException. Segment 3 is the parent id.
				sb.append("ParentType = ")
						.append(Integer.parseInt(uri.getPathSegments().get(1)))
						.append(" AND ").append("ParentID = ")
						.append(uri.getPathSegments().get(3));

				queryBuilder.appendWhere(sb.toString());

				break;
			}
			case Stories: {
				queryBuilder.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id "
						+"JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				break;
			}
			case Story: {
				// Segment 1 is the story id. The inner joins attach feed and feed type columns, so
				// a story whose feed or feed type row is missing is not returned.
				sb.append("StoryCache._id=")
				.append(uri.getPathSegments().get(1));
				queryBuilder.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id "
						+"JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case Ticker: {
				queryBuilder.setTables("StoryCache");

				// The ticker always reads one fixed feed; no path segment is used.
				sb.append("StoryCache.FeedID")
						.append(" = ")
						.append(25261);

				queryBuilder.appendWhere(sb.toString());
				break;
			}

			case Assets: {
				queryBuilder.setTables("Assets");
				break;
			}
			case Ads: {
				queryBuilder.setTables("Ads");
				// Segment 1 is the instance id; ads of instance 0 are shared.
				queryBuilder.appendWhere("Ads.InstanceID = "
						+ uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");
				break;
			}

			case Weather: {
				queryBuilder.setTables("WeatherItems");
				// Segment 1 is the instance id; unlike Ads, rows of instance 0 are not added.
				queryBuilder.appendWhere("WeatherItems.InstanceID = "
						+ uri.getPathSegments().get(1));
				break;
			}
			case Feedinator: {
				queryBuilder.setTables("FeedinatorFeeds");
				// The appended text is empty, so no fixed filter applies and every FeedinatorFeeds
				// row passes unless the caller's selection narrows it.
				StringBuilder joinSelection = new StringBuilder();
				joinSelection.append("");
				queryBuilder.appendWhere(joinSelection.toString());
				break;
			}
			case Feeds: {
				queryBuilder
						.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				// Segment 3 selects the Type value of the feeds' feed type.
				sb.append("FeedTypes.Type = ")
						.append(uri.getPathSegments().get(3));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			case FeedType: {
				queryBuilder.setTables("FeedTypes");
				sb.append("Type = ").append(uri.getPathSegments().get(1));
				queryBuilder.appendWhere(sb.toString());
				break;
			}
			
			case UserData: {
				queryBuilder.setTables("UserData");

				// UserData URIs put the parent id at segment 2 and the parent type at segment 4,
				// unlike most types here. delete and update read the same positions.
				sb.append("ParentID = ")
						.append(uri.getPathSegments().get(2))
						.append(" AND ")
						.append("ParentType = ").append(uri.getPathSegments().get(4));

				queryBuilder.appendWhere(sb.toString());
				break;
			}
			
			case TimeIntervals: {
				queryBuilder.setTables("TimeIntervals");
				
				// Segment 1 is the instance id whose time intervals are listed.
				sb.append("TimeIntervals.InstanceId = ").append(uri.getPathSegments().get(1));
				
				queryBuilder.appendWhere(sb.toString());
				
				break;
			}

			// Types that match a pattern but have no query branch, such as Image, end here as
			// well.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// Group-by and having are not used. The builder combines its own where text with the
			// caller's selection using AND.
			c = queryBuilder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
		}

		if (c != null) {
			// Registering the request URI lets the notifyChange calls made by insert, update and
			// delete reach observers of this cursor.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Returns directory types for list-style URIs and item types for single-row ones. For the
		// DataTypeList forms, the type follows the ParentType value in segment 3; parent types
		// without their own case fall back to the ad directory type.
		UriType matchedUri = UriType.fromOrdinal(this.uriMatcher.match(uri));
		switch (matchedUri) {

		case Feeds:
			return "vnd.android.cursor.dir/vnd.seedlabs.feed";
		case Event:
			return "vnd.android.cursor.item/vnd.seedlabs.event";
		case Item:
			return "vnd.android.cursor.item/vnd.seedlabs.item";
		case SubItem:
			return "vnd.android.cursor.item/vnd.seedlabs.subitem";
		case Sponsor:
			return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
		case Vendor:
			return "vnd.android.cursor.item/vnd.seedlabs.vendor";
		case VendorItem:
			return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
		case DataTypeList:
		case DataTypeListForParent:
			ParentType type = ParentType.fromValue(Integer.valueOf(uri.getPathSegments()
					.get(3)));
			switch (type) {
			case Event:
				return "vnd.android.cursor.dir/vnd.seedlabs.event";
			case Item:
				return "vnd.android.cursor.dir/vnd.seedlabs.item";
			case SubItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
			case Vendor:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
			case VendorItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
			case Sponsor:
				return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
			case List:
				return "vnd.android.cursor.dir/vnd.seedlabs.list";
			default:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
			}
		case Instances:
			return "vnd.android.cursor.dir/vnd.seedlabs.instance";
		case Ads:
			// Ads leaves the switch and reaches the final return, which gives the ad directory
			// type.
			break;
		case Locations:
			return "vnd.android.cursor.dir/vnd.seedlabs.location";
		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
		case PushMessageTopics:
			return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
		case ScavengerList:
			return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
		case Story:
			return "vnd.android.cursor.item/vnd.seedlabs.story";
		case Stories:
			return "vnd.android.cursor.dir/vnd.seedlabs.story";
		default:
			// Matched types not listed here, such as Note or UserData, throw just as unmatched
			// URIs do.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "vnd.android.cursor.dir/vnd.seedlabs.ad";
	}

	/**
	 * Inserts into the table chosen by the URI type and returns the URI with the new row id
	 * appended. Some types write to a differently named table, such as ScavengerItem to
	 * ScavCompletes and TiledMapFlags to MapPins.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		// A null ContentValues fails here with NullPointerException before anything is written.
		Logger.logDebug(logTag, "insert(uri=" + uri + ", values=" + values.toString()
				+ ")");

		UriType matchedUri = UriType.fromOrdinal(uriMatcher.match(uri));
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());
		// Same instance check as query, so the row lands in the current instance's file.
		if (!dbHelper.getFileName().equalsIgnoreCase(
				String.format("%1$s.sqlite", instanceId))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(this.getContext(), instanceId);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (matchedUri) {
		case Event:
			rowId = db.insert("Events", null, values);
			break;
		case GenericListItem:
			rowId = db.insert("Lists", null, values);
			break;
		case Links:
			rowId = db.insert("Links", null, values);
			break;
		case Note: {
			rowId = db.insert("Notes", null, values);
			break;
		}
		case ScavengerItem: {
			rowId = db.insert("ScavCompletes", null, values);
			break;
		}
		case Story: {
			rowId = db.insert("StoryCache", null, values);
			break;
		}
		case TiledMapFlags:
			rowId = db.insert("MapPins", null, values);
			break;
		case UserData:
			rowId = db.insert("UserData", null, values);
			break;
		case Weather:
			rowId = db.insert("WeatherItems", null, values);
			break;
			
		case Image:
			rowId = db.insert("Images", null, values);
			break;
		case ImageAssociations:
			rowId = db.insert("ImageAssociations", null, values);
			break;
			
		case UserDataTotals:
			rowId = db.insert("UserDataTotals", null, values);
			break;	
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLiteDatabase.insert returns -1 when the row could not be inserted, which leads to the
		// SQLException below. On success, observers are told about the new row's URI; for example,
		// row 17 turns the request URI into that URI followed by /17.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Deletes rows using the caller's selection, except for UserData, where the parent id and type
	 * from the path are always added. Observers of the URI are notified even when no row matched.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		int count = 0;
		Logger.logDebug(logTag, "delete(uri=" + uri + ")");

		UriType matchedUri = UriType.fromOrdinal(uriMatcher.match(uri));
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());
		if (!dbHelper.getFileName().equalsIgnoreCase(
				String.format("%1$s.sqlite", instanceId))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(this.getContext(), instanceId);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (matchedUri) {
		case Note:
			count = db.delete("Notes", selection, selectionArgs);
			break;
		case ScavengerList:
			count = db.delete("ScavCompletes", selection, selectionArgs);
			break;
		case Story:
			count = db.delete("StoryCache", selection, selectionArgs);
			break;
		case TiledMapFlags:
			count = db.delete("MapPins", selection, selectionArgs);
			break;
		case UserData:
			StringBuilder whereClause = new StringBuilder();
			// Example: a selection S with parent 9 and type 2 in the path gives (S) AND (ParentID
			// = 9 AND ParentType = 2). With no selection, only the parenthesized path filter
			// remains.
			if (!TextUtils.isEmpty(selection)) {
				whereClause.append("(");
				whereClause.append(selection);
				whereClause.append(") AND ");
			}
			whereClause.append("(");
			whereClause.append("ParentID = ").append(uri.getPathSegments().get(2));
			whereClause.append(" AND ");
			whereClause.append("ParentType = ").append(uri.getPathSegments().get(4));
			whereClause.append(")");
			count = db.delete("UserData", whereClause.toString(), selectionArgs);
			break;
		case Weather:
			count = db.delete("WeatherItems", selection, selectionArgs);
			break;
		case UserDataTotals:
			count = db.delete("UserDataTotals", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Updates rows for the URI type and then notifies observers. The exception is Sql, which runs
	 * one raw statement and notifies nobody.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		boolean notify = true;
		// Starts at 1 because the Sql branch never sets it on success, so a raw statement reports
		// 1 when it runs and 0 when it throws.
		int count = 1;
		Logger.logDebug(logTag, "update(uri=" + uri + ", values=" + values.toString()
				+ ")");

		UriType matchedUri = UriType.fromOrdinal(uriMatcher.match(uri));
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());
		if (!dbHelper.getFileName().equalsIgnoreCase(
				String.format("%1$s.sqlite", instanceId))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(this.getContext(), instanceId);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (matchedUri) {
		case Note: {
			count = db.update("Notes", values, selection, selectionArgs);
			break;
		}

		case Asset: {
			StringBuilder sb = new StringBuilder();
			// The row id from segment 1 is always required. A caller selection is wrapped in
			// parentheses and ANDed on, so it can only narrow the match.
			sb.append("_id = ")
					.append(uri.getPathSegments().get(1))
					.append(StringUtils.isEmpty(selection) ? "" : " AND ("
							+ selection + ")");
			count = db.update("Assets", values, sb.toString(), selectionArgs);
			break;
		}

		case TiledMapFlags:
			count = db.update("MapPins", values, selection, selectionArgs);
			break;
		case TiledMapLayers:
			// Same id-plus-selection rule as Asset, applied to MapLayers.
			StringBuilder sb = new StringBuilder();
			sb.append("_id = ")
					.append(uri.getPathSegments().get(1))
					.append(StringUtils.isEmpty(selection) ? "" : " AND ("
							+ selection + ")");
			count = db.update("MapLayers", values, sb.toString(), selectionArgs);

			break;

	case UserData:
			// Same path-derived parent filter as in delete, with the caller's selection ANDed in
			// front when present.
			StringBuilder whereClause = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				whereClause.append("(");
				whereClause.append(selection);
				whereClause.append(") AND ");
			}
			whereClause.append("(");
			whereClause.append("ParentID = ").append(uri.getPathSegments().get(2));
			whereClause.append(" AND ");
			whereClause.append("ParentType = ").append(uri.getPathSegments().get(4));
			whereClause.append(")");
			count = db.update("UserData", values, whereClause.toString(), selectionArgs);
			break;
case UserDataTotals:
			count = db.update("UserDataTotals", values, selection, selectionArgs);
			break;
		case Sql:
			notify = false;
			try {
				// The statement comes from the "sql" key of values. execSQL returns no rows, and a
				// failure is logged with its stack trace instead of being thrown.
				db.execSQL(values.getAsString("sql"));
			} catch (Exception e) {
				Log.w("Database", e);
				count = 0;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (notify)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Runs all operations in one transaction on the current instance's database, so the changes of
	 * every operation are committed together or not at all.
	 */
	@Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The instance check runs before the transaction starts, so every operation in the batch
		// writes to the same file.
		String instanceId = AppPreferences.getCurrentInstanceId(this.getContext());
		if (!dbHelper.getFileName().equalsIgnoreCase(
				String.format("%1$s.sqlite", instanceId))) {
			dbHelper.close();
			dbHelper = new DatabaseHelper(this.getContext(), instanceId);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        	// ContentProviderOperation.apply calls back into this provider's insert, update,
        	// delete or query. Those methods keep the same helper while the instance id is
        	// unchanged, so their writes happen on this thread inside this transaction.
        	final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
            	try{
            		// results is passed along so a later operation can take values, such as ids,
            		// from earlier results through back-references.
            		results[i] = operations.get(i).apply(this, results, i);
            	}
            	catch(Exception e){
            		// Any failure, including the SQLException thrown by insert, is wrapped and
            		// rethrown. This skips setTransactionSuccessful, so endTransaction rolls back
            		// every earlier operation in the batch.
            		throw new OperationApplicationException(e);
            	}
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Always ends the transaction, which commits only if setTransactionSuccessful was
            // reached.
            db.endTransaction();
        }
       
    }
	
}
