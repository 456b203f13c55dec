/*
 * Robolectric tests of the featured list screen. setUp seeds five Featured rows and sets the
 * current instance to 1. open() starts the activity with the title "Picks" and menu id 5, and
 * tap() clicks a row and returns the intent that click started. The tests check the skinned title,
 * the ticker and ads, and the sliding menu on first run, home and back. They also check the screen
 * each row type leads to, and how preference toggles change the projection handed to the detail
 * screen.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.tasks.SkinConfigTask;
import com.slidingmenu.lib.SlidingMenu;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeaturedListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestData.skin();
		TestData.inlineTasks();
		// Only rows of instance 1 and of InstanceID 0 are expected on screen, so the row of
		// instance 2 tests the filter; the count of four in the list check depends on this value.
		TestData.prefs().edit().putLong("CurrentInstanceID", 1).commit();
		// SortID fixes the row order the tap tests rely on: Tosca (type 3, parent 42), Cast (type
		// 80, parent 9), More (link to featured/6), then Site (type 90, web link); Elsewhere
		// belongs to instance 2.
		TestData.sql("INSERT INTO Featured (InstanceID, Name, Type, ParentID, Link, SortID) VALUES "
				+ "(1, 'Tosca', 3, 42, '', 1), (0, 'Cast', 80, 9, '7', 2), "
				+ "(1, 'More', 3, 43, 'content:featured/6', 3), (0, 'Site', 90, 0, 'https://example.org', 4), "
				+ "(2, 'Elsewhere', 3, 44, '', 5)");
	}

	private ActivityController<FeaturedListActivity> open() {
		Intent intent = new Intent(TestData.context(), FeaturedListActivity.class)
				.putExtra("com.seedlabs.pagetitle", "Picks").putExtra("com.seedlabs.current_menu_id", 5);
		// setup() runs create, start and resume, so the list and action bar exist when a test
		// reads them.
		return Robolectric.buildActivity(FeaturedListActivity.class, intent).setup();
	}

	private Intent tap(FeaturedListActivity activity, int row) {
		ListView list = activity.listFragment.getListView();
		// getNextStartedActivity removes the intent it returns, so each tap reads only the intent
		// its own click started, or null if there was none.
		shadowOf(list).performItemClick(row);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listShowsSkinTitleRowsTickerAndAds() throws Exception {
		// The ticker is expected to join the two item titles with a bullet between double spaces,
		// as the ticker text check shows.
		HttpServer server = TestData.serve("/ticker.xml", 200, null, "<rss><channel>"
				+ "<item><title>Curtain up</title><link>http://a/1</link></item>"
				+ "<item><title>Encore</title><link>http://a/2</link></item></channel></rss>");
		TestData.prefs().edit().putString("TitleColor", "FFFF0000").putInt("FirstMenuItemID", 5)
				.putBoolean("TickerEnabled", true).putString("TickerUrl", TestData.address(server) + "/ticker.xml")
				.putString("AdsEnabledFor", "ListPages").putString("InterstitialsEnabledFor", "ListPages").commit();
		// The skin is configured before the activity is built; the background check below expects
		// a bitmap from it.
		new SkinConfigTask().execute(R.raw.skin_opera_android_mdpi);
		ActivityController<FeaturedListActivity> c = open();
		// Lets the ticker fetch and the ad work queued during setup run before anything is read.
		TestData.idle();
		FeaturedListActivity a = c.get();
		assertNotNull(((BitmapDrawable) a.findViewById(R.id.layout_root).getBackground()).getBitmap());
		Spanned title = (Spanned) a.getSupportActionBar().getTitle();
		assertEquals("Picks", title.toString());
		// The span over the five characters of "Picks" carries the colour from TitleColor, read as
		// the ARGB hex FFFF0000.
		assertEquals(0xFFFF0000, title.getSpans(0, 5, ForegroundColorSpan.class)[0].getForegroundColor());
		// Four rows: Elsewhere, of instance 2, is left out.
		assertEquals(4, a.listFragment.getListAdapter().getCount());
		assertEquals("Curtain up  \u2022  Encore", ((TextView) a.findViewById(R.id.ticker_text)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// tickerTask reads TRUE after the first resume and FALSE after one pause and resume cycle.
		assertEquals(Boolean.TRUE, a.tickerTask.get());
		c.pause().resume();
		assertEquals(Boolean.FALSE, a.tickerTask.get());
		// The banner fades in as it is drawn, and drawing waits for frames: pass the 300 ms fade.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup banner = (ViewGroup) a.findViewById(R.id.banner_ad_container);
		assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
		List<String> shown = new ArrayList<String>();
		// AdManager log messages are gathered in order, so the check below also proves that the
		// interstitial came before the banner.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
			shown.add(item.msg);
		}
		assertEquals("[interstitial shown, banner shown]", shown.toString());
		// Closing the activity and stopping the server at zero delay frees the port for the next
		// test.
		c.pause().stop().destroy();
		server.stop(0);
	}

	@Test
	public void slidingMenuOpensOnFirstRunOnBackAndOnHome() {
		// Row 5 belongs to instance 1 and row 6 to InstanceID 0; both are expected in the sliding
		// menu, which holds two rows.
		TestData.sql("INSERT INTO MenuItems (_id, InstanceID, ParentMenuItemID, Name, Type, Custom, SortID, Active) "
				+ "VALUES (5, 1, 0, 'Picks', 1, 'content:featured/5', 1, 1), (6, 0, 0, 'News', 1, 'content:featured/6', 2, 1)");
		// MenuType 2 puts a SlidingMenu into the content view as its second child.
		TestData.prefs().edit().putInt("MenuType", 2).commit();
		FeaturedListActivity a = open().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		SlidingMenu menu = (SlidingMenu) content.getChildAt(1);
		assertTrue(menu.isShown());
		// On first run the menu starts open and the bar shows the instance name instead of the
		// page title; isFirstTimeRunning is then stored as false.
		assertEquals("Opera Festival", a.getSupportActionBar().getTitle().toString());
		assertFalse(TestData.prefs().getBoolean("isFirstTimeRunning", true));
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertFalse(menu.isShown());
		assertEquals("Picks", a.getSupportActionBar().getTitle().toString());
		// With the menu closed, back opens it rather than finishing the activity.
		a.onBackPressed();
		assertTrue(menu.isShown());
		assertFalse(a.isFinishing());
		ListView items = (ListView) a.findViewById(R.id.sliding_menu).findViewById(android.R.id.list);
		assertEquals(2, items.getCount());
		shadowOf(items).performItemClick(1);
		assertEquals(6, shadowOf(a).getNextStartedActivity().getIntExtra("com.seedlabs.current_menu_id", 0));
	}

	@Test
	public void tappedRowsOpenTheirScreens() {
		// HideTitles clears DISPLAY_SHOW_TITLE; VotesEnabled_3 appends a Vote column to the
		// projection for type 3 rows such as Tosca.
		TestData.prefs().edit().putBoolean("HideTitles", true).putBoolean("VotesEnabled_3", true).commit();
		FeaturedListActivity a = open().get();
		assertEquals(0, a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
		Intent item = tap(a, 0);
		assertEquals("com.obvavia.opera.activities.DataDetailActivity", item.getComponent().getClassName());
		assertEquals(a.getString(R.string.item_uri), item.getStringExtra("com.seedlabs.data_uri"));
		assertEquals("Items._id = 42", item.getStringExtra("com.seedlabs.where"));
		String[] projection = item.getStringArrayExtra("com.seedlabs.projection");
		assertEquals("IFNULL(UserData.Vote > 0, 0) AS Vote", projection[projection.length - 1]);
		Intent list = tap(a, 1);
		assertEquals(a.getString(R.string.generic_list_item_uri), list.getStringExtra("com.seedlabs.data_uri"));
		assertEquals("Lists._id = 9", list.getStringExtra("com.seedlabs.where"));
		Intent launched = tap(a, 2);
		assertEquals(FeaturedListActivity.class.getName(), launched.getComponent().getClassName());
		assertEquals(6, launched.getIntExtra("com.seedlabs.current_menu_id", 0));
		Intent dispatched = tap(a, 3);
		assertEquals(Intent.ACTION_VIEW, dispatched.getAction());
		assertEquals("https://example.org", dispatched.getDataString());
	}

	@Test
	public void detailProjectionsFollowTheToggles() {
		FeaturedListActivity a = open().get();
		String[] event = a.getResources().getStringArray(R.array.event_projection);
		// With no toggles set, an event ("E", type 2, id 4) gets event_projection unchanged and a
		// where clause on its id.
		assertTrue(a.startDetailActivity(a.getAppPreferences(), "E", 2, 4, -1));
		Intent plain = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(event, plain.getStringArrayExtra("com.seedlabs.projection"));
		assertEquals("Events._id = 4", plain.getStringExtra("com.seedlabs.where"));
		TestData.prefs().edit().putBoolean("UseItemInfo_2", true).putBoolean("FavoritesEnabled_2", true)
				.putBoolean("UseNotes_2", true).putBoolean("ShowOnMap_2", true).putBoolean("RatingsEnabled_2", true)
				.putBoolean("AvgRatingEnabled_2", true).commit();
		a.startDetailActivity(a.getAppPreferences(), "E", 2, 4, -1);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(R.string.event_w_item_info_uri), info.getStringExtra("com.seedlabs.data_uri"));
		String[] projection = info.getStringArrayExtra("com.seedlabs.projection");
		assertEquals("Items.Name AS Name", projection[1]);
		// The expected length is written as the sum the toggles add up to, 17 columns in all, with
		// the item name at index 1 and the notes at index 8.
		assertEquals(7 + 1 + 1 + 2 + 1 + 5, projection.length);
		assertEquals("Notes.Note AS Notes", projection[8]);
		assertEquals(2 + 10, info.getStringArrayExtra("com.seedlabs.data_list_projection").length);
		// Types 80 and 90 return false and start no activity, which the null check confirms.
		assertFalse(a.startDetailActivity(a.getAppPreferences(), "L", 80, 9, -1));
		assertFalse(a.startDetailActivity(a.getAppPreferences(), "F", 90, 9, 3));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
