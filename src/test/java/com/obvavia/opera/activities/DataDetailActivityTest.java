/*
 * Robolectric tests of the detail screen. records() seeds items, an event tied to an item, a list
 * row and two links per parent, with votes, favorites and ratings switched on. open() starts
 * DataDetailActivity from the intent that FeaturedListActivity builds. The tests check the text
 * and values shown, voting through the confirm dialog after a rotation, link order and browser
 * intents, which pager pages reload after a vote, and how link cells get their url.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.adapters.DetailCursorAdapter;
import com.obvavia.opera.adapters.VoteFragmentPagerAdapter;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.holders.TextCellHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataDetailActivityTest {

	public static void records() throws Exception {
		TestData.skin();
		// Switches these on for each type code the cases below use; UseItemInfo_2 is why the type
		// 2 event is expected to show its item's info.
		for (String key : new String[] { "VotesEnabled_", "FavoritesEnabled_", "RatingsEnabled_" }) {
			for (int type : new int[] { 2, 3, 80 }) {
				TestData.prefs().edit().putBoolean(key + type, true).commit();
			}
		}
		TestData.prefs().edit().putBoolean("UseItemInfo_2", true).commit();
		TestData.sql("INSERT INTO Items (_id, Name, Description) VALUES (5, 'Tosca', 'Puccini')",
				"INSERT INTO Items (_id, Name, Description) VALUES (6, 'Aida', 'Verdi')",
				"INSERT INTO Events (_id, LocationID, Name, Description) VALUES (7, 1, 'Gala', '')",
				"INSERT INTO Participants (EventID, ItemID) VALUES (7, 6)",
				"INSERT INTO Lists (_id, InstanceId, ListNumber, Name, Description) VALUES (9, 1, 3, 'Tour', 'Backstage')");
		// Each parent gets Tickets with SortID 1 and a url ending in the parent id, then Cast with
		// SortID 2; with Tickets listed first, the url of the Tickets link shows whose links are
		// on screen.
		for (int[] parent : new int[][] { { 5, 3 }, { 6, 3 }, { 9, 80 } }) {
			TestData.sql("INSERT INTO Links (ParentID, ParentType, Name, Url, SortID) VALUES ("
					+ parent[0] + ", " + parent[1] + ", 'Tickets', 'http://127.0.0.1/" + parent[0]
					+ "', 1)", "INSERT INTO Links (ParentID, ParentType, Name, Url, SortID) VALUES ("
					+ parent[0] + ", " + parent[1] + ", 'Cast', 'http://127.0.0.1/cast', 2)");
		}
	}

	/**
	 * Replays the intent the list activity started, so the detail screen gets exactly the extras
	 * the list builds.
	 */
	public static ActivityController<DataDetailActivity> open(int type, long id) {
		FeaturedListActivity list = Robolectric.buildActivity(FeaturedListActivity.class,
				new Intent().putExtra("com.seedlabs.pagetitle", "List")).create().get();
		list.startDetailActivity(TestData.prefs(), "Detail", type, id, 3);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(DataDetailActivity.class, intent).setup();
	}

	public static AlertDialog dialog(DataDetailActivity detail, String tag) {
		// Idling first lets a pending dialog fragment commit; a tag with no fragment fails with a
		// NullPointerException on getDialog.
		TestData.idle();
		return (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager()
				.findFragmentByTag(tag)).getDialog();
	}

	public static void click(DataDetailActivity detail, String tag, int button) {
		dialog(detail, tag).getButton(button).performClick();
		// Idles again so work posted by the button's handler has run before the caller checks.
		TestData.idle();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Event 7 is expected to load through event_w_item_info_uri and to show item 6's name,
	 * description and links; c[4] is the parent id expected at the end of the Tickets url.
	 */
	@Test
	public void detailShowsVotesAndOpensLinks() throws Exception {
		records();
		TestData.prefs().edit().putString("WebSyncUserName", "ann").commit();
		// item, event shown with its item's info, list row
		Object[][] cases = { { 3, 5L, "Tosca", "Puccini", 5L }, { 2, 7L, "Aida", "Verdi", 6L },
				{ 80, 9L, "Tour", "Backstage", 9L } };
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			long id = (Long) c[1];
			ActivityController<DataDetailActivity> controller = open(type, id);
			DataDetailActivity detail = controller.get();
			assertEquals(type == 2, detail.getString(R.string.event_w_item_info_uri).equals(
					detail.getIntent().getStringExtra("com.seedlabs.data_uri")));
			assertEquals(c[2], text(detail, R.id.item_name));
			assertEquals(c[3], text(detail, R.id.item_description));
			String values = text(detail, R.id.item_values);
			assertTrue(values, values.contains("Favorite: 0") && values.contains("Vote: 0")
					&& values.contains("Rating: 0"));

			// turned sideways, the page still votes
			Configuration sideways = new Configuration(detail.getResources().getConfiguration());
			sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// configurationChange recreates the activity, so the test takes the new instance and
			// votes on it.
			detail = controller.configurationChange(sideways).get();
			detail.findViewById(R.id.item_vote).performClick();
			click(detail, "confirm", AlertDialog.BUTTON_POSITIVE);
			// contentUri fills the path's '#' and '*' segments with id and then type; the row is
			// expected to hold Vote 1 after the confirm.
			Cursor vote = detail.getContentResolver().query(
					TestData.uri(R.string.userdata_path, id, type), null, null, null, null);
			assertTrue(vote.moveToFirst());
			assertEquals(1, vote.getInt(vote.getColumnIndex("Vote")));
			vote.close();
			assertTrue(text(detail, R.id.item_values).contains("Vote: 1"));

			ListView links = (ListView) detail.findViewById(R.id.detail_links);
			assertEquals(2, links.getAdapter().getCount());
			TextView first = (TextView) links.getAdapter().getView(0, null, links);
			assertEquals("Tickets", first.getText().toString());
			assertEquals("Cast", ((TextView) links.getAdapter().getView(1, null, links)).getText()
					.toString());
			// Clicking the first row is expected to start an ACTION_VIEW intent for its Tickets
			// url.
			links.performItemClick(first, 0, links.getAdapter().getItemId(0));
			Intent browser = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("http://127.0.0.1/" + c[4], browser.getDataString());
		}
	}

	/**
	 * An adapter over ids 5 and 6 replaces the pager's own. After the names change in the
	 * database, a Favorite-only change is expected to reload page 0 alone, and a change that
	 * includes Vote to reload page 1 as well.
	 */
	@Test
	public void voteReloadsOtherPagesOnlyForVotes() throws Exception {
		records();
		DataDetailActivity detail = open(3, 5).get();
		MatrixCursor ids = new MatrixCursor(new String[] { "_id" });
		ids.addRow(new Object[] { 5 });
		ids.addRow(new Object[] { 6 });
		VoteFragmentPagerAdapter adapter = new VoteFragmentPagerAdapter(
				detail.getSupportFragmentManager(), ids, ParentType.Item, 0);
		((ViewPager) detail.findViewById(R.id.detail_pager)).setAdapter(adapter);
		// Lets the pager create the page fragments that are read below.
		TestData.idle();
		TestData.sql("UPDATE Items SET Name = 'New'");
		ContentValues values = new ContentValues();
		values.put("Favorite", 1);
		adapter.onValuesChanged(values);
		assertEquals("New", text(adapter.getFragmentAt(0).getView(), R.id.item_name));
		assertEquals("Aida", text(adapter.getFragmentAt(1).getView(), R.id.item_name));
		values.put("Vote", 1);
		adapter.onValuesChanged(values);
		assertEquals("New", text(adapter.getFragmentAt(1).getView(), R.id.item_name));
	}

	/**
	 * A cursor with a Url column should put the url in the cell holder; without one the holder's
	 * url stays null, while the Name is still shown.
	 */
	@Test
	public void linkCellsTakeUrlOnlyWhereTheCursorHasIt() throws Exception {
		TestData.skin();
		MatrixCursor links = new MatrixCursor(new String[] { "_id", "Name", "Url" });
		links.addRow(new Object[] { 1, "Tickets", "http://127.0.0.1/" });
		MatrixCursor names = new MatrixCursor(new String[] { "_id", "Name" });
		names.addRow(new Object[] { 1, "Cast" });
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With no recycled view and a null parent, getView makes a new cell whose tag is its
		// holder.
		TextCellHolder withUrl = (TextCellHolder) new DetailCursorAdapter(activity, links, 0,
				"opera").getView(0, null, null).getTag();
		TextCellHolder withoutUrl = (TextCellHolder) new DetailCursorAdapter(activity, names, 0,
				"opera").getView(0, null, null).getTag();
		assertEquals("http://127.0.0.1/", withUrl.url);
		assertEquals("Cast", withoutUrl.textView.getText().toString());
		assertEquals(null, withoutUrl.url);
	}

}
