/*
 * Robolectric tests of the app's content provider, reached through the ContentResolver. setUp
 * seeds each table with a few rows whose ids differ per table, and gives events start and end
 * times in seconds relative to now. rows() queries one column and returns the sorted values as a
 * string, and toggles() turns boolean preferences on. The tests cover a query for each path, joins
 * that preference toggles add, filtering by parent, and hiding past events. They also cover writes
 * and their notifications, raw SQL and batches, and getType.
 */
package com.obvavia.opera.providers;

import static com.obvavia.opera.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.obvavia.opera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver.NotifiedUri;

@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		skin();
		resolver = context().getContentResolver();
		// Times are in seconds: Gala and Recital start 9000 s ahead, Matinee ended about 199000 s
		// ago, and Tonight started an hour ago and ends in an hour, which the past-event test
		// relies on.
		long now = System.currentTimeMillis() / 1000;
		sql("INSERT INTO Events VALUES (1, 1, 1, 'Gala', '', " + (now + 9000) + ", " + (now + 9999)
				+ "), (2, 1, 1, 'Matinee', '', " + (now - 200000) + ", " + (now - 199000)
				+ "), (3, 1, 2, 'Recital', '', " + (now + 9000) + ", " + (now + 9999)
				+ "), (4, 1, 1, 'Tonight', '', " + (now - 3600) + ", " + (now + 3600) + ")",
				"INSERT INTO Items VALUES (10, 1, 'Tenor', ''), (11, 1, 'Soprano', '')",
				"INSERT INTO Participants VALUES (1, 1, 10), (2, 3, 11)",
				"INSERT INTO SubItems VALUES (20, 1, 10, 3, 'Aria', ''), (21, 1, 11, 3, 'Duet', '')",
				"INSERT INTO Vendors VALUES (30, 1, 'Bar', '')",
				"INSERT INTO VendorItems VALUES (31, 1, 30, 6, 'Wine', ''), (32, 1, 30, 20, 'Pen', '')",
				"INSERT INTO Sponsors VALUES (40, 1, 'Bank', '')",
				"INSERT INTO Lists (_id, ListNumber, Name) VALUES (50, 3, 'Shop'), (51, 4, 'Cafe')",
				"INSERT INTO Images VALUES (60, 'tenor.png')",
				"INSERT INTO ImageAssociations VALUES (61, 60, 10, 3, 1, 0)",
				"INSERT INTO Links VALUES (70, 10, 3, 'Site', '', 0), (71, 1, 2, 'Tickets', '', 0)",
				"INSERT INTO MenuItems VALUES (80, 1, 0, 'Home', 1, '', 0, 1), (81, 1, 80, 'Sub', 12, '', 0, 1)",
				"INSERT INTO Featured VALUES (90, 1, 'Pick', 2, 1, '', 0)",
				"INSERT INTO FeedTypes VALUES (100, 5, 'News')",
				"INSERT INTO Feeds VALUES (101, 100, 'Press', '')",
				"INSERT INTO StoryCache VALUES (102, 101, 'Story', ''), (103, 25261, 'Tick', '')",
				"INSERT INTO TimeIntervals VALUES (110, 1, 'Week', " + (now - 999999) + ", " + (now + 99999) + ")",
				"INSERT INTO Maps VALUES (120, 'site.png', 'Site')",
				"INSERT INTO MapLayers VALUES (121, 120, 'Ground')",
				"INSERT INTO MapAnnotations VALUES (122, 121, 10, 3, 'O''Brien Hall')",
				"INSERT INTO MapPins VALUES (123, 120, 'Pin')",
				"INSERT INTO EventInfo VALUES (130, 1, 0, 'Info', '')",
				"INSERT INTO DetailContentControls VALUES (140, 2, 1, 'Map')",
				"INSERT INTO Notes VALUES (150, 10, 3, 'Bravo')",
				"INSERT INTO UserData VALUES (160, 10, 3, 1, 1, 5), (161, 11, 3, 1, 0, 2)",
				"INSERT INTO UserDataTotals VALUES (170, 10, 3, 7, 8, 4.5)");
	}

	/** The values of the column in the rows of the uri, sorted and joined. */
	private String rows(Uri uri, String column) {
		// Querying a column that the joins lack throws SQLException, which the toggle tests catch.
		Cursor c = resolver.query(uri, new String[] { column }, null, null, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			// String.valueOf turns a NULL cell into "null", so missing joined values still show in
			// the result.
			values.add(String.valueOf(c.getString(0)));
		}
		c.close();
		// Sorting makes the result independent of the provider's row order.
		Collections.sort(values);
		return values.toString();
	}

	private void toggles(String... keys) {
		for (String key : keys) {
			// Each key is committed on its own, before the next query reads the preferences.
			prefs().edit().putBoolean(key, true).commit();
		}
	}

	@Test
	public void answersEveryQueryUri() {
		assertEquals("[Gala, Matinee, Tonight]", rows(uri(R.string.data_type_list_path, 1, 2, 1), "Events.Name"));
		// There are two items but one image association, so the items list yields a NULL image
		// name for Soprano.
		assertEquals("[null, tenor.png]", rows(uri(R.string.data_type_list_path, 1, 3, 1), "Images.Name"));
		assertEquals("[Shop]", rows(uri(R.string.data_type_list_path, 1, 80, 3), "Lists.Name"));
		assertEquals("[Gala]", rows(uri(R.string.event_path, 1), "Events.Name"));
		assertEquals("[Tenor]", rows(uri(R.string.event_w_item_info_path, 1), "Items.Name"));
		assertEquals("[site.png]", rows(uri(R.string.item_path, 10), "Maps.FileName"));
		assertEquals("[Aria]", rows(uri(R.string.subitem_path, 20), "SubItems.Name"));
		assertEquals("[Bar]", rows(uri(R.string.vendor_path, 30), "Vendors.Name"));
		assertEquals("[Wine]", rows(uri(R.string.vendor_item_path, 31), "VendorItems.Name"));
		assertEquals("[Bank]", rows(uri(R.string.sponsor_path, 40), "Sponsors.Name"));
		assertEquals("[Cafe]", rows(uri(R.string.generic_list_item_path, 4, 51), "Lists.Name"));
		assertEquals("[Site]", rows(uri(R.string.links_path, 10, 3), "Name"));
		assertEquals("[Tickets]", rows(uri(R.string.links_path, 1, 2), "Name"));
		assertEquals("[Opera House]", rows(uri(R.string.locations_path, 1), "Locations.Name"));
		assertEquals("[Opera Festival]", rows(uri(R.string.instances_path), "Name"));
		assertEquals("[Opera Festival]", rows(uri(R.string.instance_path, 1), "Name"));
		assertEquals("[Home]", rows(uri(R.string.menuitems_path, 1), "Name"));
		assertEquals("[Sub]", rows(uri(R.string.menuitems_submenu_path, 1, 80), "Name"));
		assertEquals("[Home]", rows(uri(R.string.menuitems_sliding_path, 1), "Name"));
		assertEquals("[Pick]", rows(uri(R.string.featured_path, 1), "Featured.Name"));
		assertEquals("[Story]", rows(uri(R.string.stories_path), "Title"));
		assertEquals("[News]", rows(uri(R.string.story_path, 102), "FeedTypes.Name"));
		assertEquals("[Tick]", rows(uri(R.string.ticker_path, 1), "Title"));
		assertEquals("[Press]", rows(uri(R.string.feeds_path, 1, 5), "Feeds.Name"));
		assertEquals("[Week]", rows(uri(R.string.time_intervals_path, 1), "Name"));
		assertEquals("[Gala, Matinee, Tonight]", rows(uri(R.string.timespan_path, 1, 2, 1, 110), "Events.Name"));
		assertEquals("[Site]", rows(uri(R.string.tiled_map_path, "site.png"), "Name"));
		// The doubled quote in setUp stores O'Brien Hall, and the search path is expected to match
		// a term containing that apostrophe.
		assertEquals("[O'Brien Hall]", rows(uri(R.string.tiled_map_annotations_path, 121), "Name"));
		assertEquals("[Ground]", rows(uri(R.string.tiled_map_layers_path, 120), "Name"));
		assertEquals("[Pin]", rows(uri(R.string.tiled_map_flags_path, 120), "Name"));
		assertEquals("[O'Brien Hall]", rows(uri(R.string.tiled_map_search_path, 120, "O'Brien"), "MapAnnotations.Name"));
		// A search term with no match in the annotations gives an empty list.
		assertEquals("[]", rows(uri(R.string.tiled_map_search_path, 120, "Opera"), "MapAnnotations.Name"));
		assertEquals("[Info]", rows(uri(R.string.event_info_path, 1, 0), "Name"));
		assertEquals("[Map]", rows(uri(R.string.detail_content_controls_path, 2, 1), "Name"));
		assertEquals("[Bravo]", rows(uri(R.string.note_path, 3, 10), "Note"));
		assertEquals("[5]", rows(uri(R.string.userdata_path, 10, 3), "Rating"));
	}

	@Test
	public void featureTogglesJoinUserDataTotalsAndNotes() {
		Uri item = uri(R.string.item_path, 10);
		// Without a toggle the item query has no UserData join, so naming its column fails.
		try {
			rows(item, "UserData.Favorite");
			fail("UserData is joined only when a toggle is on");
		} catch (SQLException expected) {
		}
		// Toggles ending in _3 act on items and VotesEnabled_2 on events; the event query then
		// joins UserData, NULL for Gala, but still not the totals.
		toggles("FavoritesEnabled_3", "TotalVotesEnabled_3", "UseNotes_3", "VotesEnabled_2");
		assertEquals("[1]", rows(item, "UserData.Favorite"));
		assertEquals("[8]", rows(item, "UserDataTotals.TotalVotes"));
		assertEquals("[Bravo]", rows(item, "Notes.Note"));
		assertEquals("[0, 1]", rows(uri(R.string.data_type_list_path, 1, 3, 1), "IFNULL(UserData.Vote, 0)"));
		assertEquals("[null]", rows(uri(R.string.event_path, 1), "UserData.Vote"));
		try {
			rows(uri(R.string.event_path, 1), "UserDataTotals.TotalVotes");
			fail("the totals need their own toggle");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void useItemInfoShowsEventsThroughTheirItems() {
		// With UseItemInfo_2, event lists and links show the data of the participating item: event
		// 1's list image is Tenor's, and its link is Tenor's Site, not the event's own Tickets.
		toggles("UseItemInfo_2");
		assertEquals("[tenor.png]", rows(uri(R.string.data_type_list_path, 1, 2, 1), "Images.Name"));
		assertEquals("[Tenor]", rows(uri(R.string.timespan_path, 1, 2, 1, 110), "Items.Name"));
		assertEquals("[Site]", rows(uri(R.string.links_path, 1, 2), "Links.Name"));
	}

	@Test
	public void parentListsHoldOnlyTheParentsChildren() {
		// Each query asks for the children of one parent. These are the participant of event 1,
		// the event of item 11 and the sub-item under item 11. The last is the vendor item of
		// vendor 30 whose fourth column is 6, which leaves Pen out.
		assertEquals("[Tenor]", rows(uri(R.string.data_type_list_for_parent_path, 1, 3, 1, 2, 1), "Items.Name"));
		assertEquals("[Recital]", rows(uri(R.string.data_type_list_for_parent_path, 1, 2, 0, 3, 11), "Events.Name"));
		assertEquals("[Duet]", rows(uri(R.string.data_type_list_for_parent_path, 1, 4, 1, 3, 11), "SubItems.Name"));
		assertEquals("[Wine]", rows(uri(R.string.data_type_list_for_parent_path, 1, 7, 1, 6, 30), "VendorItems.Name"));
		// Gala is the one event of item 10 within time interval 110.
		assertEquals("[Gala]", rows(uri(R.string.timespan_for_parent_path, 1, 2, 0, 110, 3, 10), "Events.Name"));
	}

	@Test
	public void hidePastEventsLeavesOutEventsStartedBeforeTheInterval() {
		// With HidePastEvents on, Matinee, which ended long ago, drops out while Tonight, still
		// running, stays; setting HidePastEventsInterval to 1 drops Tonight too.
		prefs().edit().putInt("HidePastEvents", 1).commit();
		assertEquals("[Gala, Tonight]", rows(uri(R.string.data_type_list_path, 1, 2, 1), "Events.Name"));
		prefs().edit().putInt("HidePastEventsInterval", 1).commit();
		assertEquals("[Gala]", rows(uri(R.string.data_type_list_path, 1, 2, 1), "Events.Name"));
	}

	@Test
	public void writesChangeRowsAndNotify() {
		Uri notes = uri(R.string.note_path, 3, 11);
		ContentValues values = new ContentValues();
		values.put("ParentID", 11);
		values.put("ParentType", 3);
		values.put("Note", "Encore");
		// insert returns the new row's uri, whose last path segment is its _id, used by the update
		// below.
		Uri note = resolver.insert(notes, values);
		assertEquals("[Encore]", rows(notes, "Note"));
		values.put("Note", "Again");
		assertEquals(1, resolver.update(notes, values, "_id = " + note.getLastPathSegment(), null));
		assertEquals(1, resolver.delete(notes, "Note = 'Again'", null));
		assertEquals("[]", rows(notes, "Note"));
		Uri tenorData = uri(R.string.userdata_path, 10, 3);
		ContentValues vote = new ContentValues();
		vote.put("Vote", 0);
		// The user data uri already names the row, so update and delete need no selection; item
		// 11's row is left alone.
		assertEquals(1, resolver.update(tenorData, vote, null, null));
		assertEquals(1, resolver.delete(tenorData, null, null));
		assertEquals("[0]", rows(uri(R.string.userdata_path, 11, 3), "Vote"));
		ContentValues pin = new ContentValues();
		pin.put("MapID", 120);
		pin.put("Name", "Car");
		resolver.insert(uri(R.string.tiled_map_flags_path, 120), pin);
		assertEquals("[Car, Pin]", rows(uri(R.string.tiled_map_flags_path, 120), "Name"));
		List<Uri> notified = new ArrayList<Uri>();
		for (NotifiedUri n : shadowOf(resolver).getNotifiedUris()) {
			notified.add(n.uri);
		}
		// Each write is expected to notify its uri: the inserted note, the notes path and the user
		// data row.
		assertTrue(notified.containsAll(Arrays.asList(note, notes, tenorData)));
		ContentValues done = new ContentValues();
		done.put("ParentID", 1);
		resolver.insert(uri(R.string.scavenger_item_path), done);
		// The scavenger insert is then the one row the list delete removes, and the stories are
		// untouched.
		assertEquals(1, resolver.delete(uri(R.string.scavenger_list_path), null, null));
		assertEquals("[Story]", rows(uri(R.string.stories_path), "Title"));
		try {
			// _id 150 is the Bravo note seeded in setUp, so this insert is expected to fail.
			values.put("_id", 150);
			resolver.insert(notes, values);
			fail("a row with a taken _id is not inserted");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void sqlRunsStatementsAndBatchesApplyTogether() throws Exception {
		// On the sql path the selection argument is run as the statement itself.
		Cursor c = resolver.query(uri(R.string.sql_path), null, "SELECT Name FROM Items WHERE _id = 10", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Tenor", c.getString(0));
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (String name : new String[] { "Oboe", "Harp" }) {
			batch.add(ContentProviderOperation.newInsert(uri(R.string.story_path, 0))
					.withValue("FeedID", 101).withValue("Title", name).build());
		}
		// applyBatch returns one result per operation.
		assertEquals(2, resolver.applyBatch("com.obvavia.opera", batch).length);
		assertEquals("[Harp, Oboe, Story]", rows(uri(R.string.stories_path), "Title"));
		// The batch now resends Oboe and Harp and adds a story with the taken _id 102.
		batch.add(ContentProviderOperation.newInsert(uri(R.string.story_path, 0)).withValue("_id", 102).build());
		try {
			resolver.applyBatch("com.obvavia.opera", batch);
			fail("a batch with a failing insert is applied");
		} catch (OperationApplicationException expected) {
		}
		// The titles are unchanged after the failure, so the resent Oboe and Harp were rolled back
		// with the failing insert.
		assertEquals("[Harp, Oboe, Story]", rows(uri(R.string.stories_path), "Title"));
	}

	@Test
	public void getTypeNamesKnownUrisAndRefusesUnknownOnes() {
		// Single-row paths give an item MIME type and list paths a dir type, both under
		// vnd.seedlabs.
		assertEquals("vnd.android.cursor.item/vnd.seedlabs.item", resolver.getType(uri(R.string.item_path, 10)));
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.list", resolver.getType(uri(R.string.data_type_list_path, 1, 80, 3)));
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.ad", resolver.getType(uri(R.string.ads_path, 1)));
		Uri unknown = Uri.parse("content://com.obvavia.opera/nothing");
		// Both getType and query reject a path the provider does not match with
		// IllegalArgumentException.
		try {
			resolver.getType(unknown);
			fail("unknown URI typed");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.query(unknown, null, null, null, null);
			fail("unknown URI answered");
		} catch (IllegalArgumentException expected) {
		}
	}
}
