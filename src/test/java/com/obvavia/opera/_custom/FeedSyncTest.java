/*
 * Robolectric tests of the feed sync: a local HttpServer serves a JSON post feed, and the tests
 * run ListSyncTask directly or start SplashActivity, then read the tables back through the
 * provider's Sql address. setUp seeds two lists with their images, image associations and one Sign
 * Up link. The tests expect the ListNumber 3 list to be replaced by the posts while the other list
 * stays, and they check the stored update dates, the date rule, bad feeds and the offline path.
 */
package com.obvavia.opera._custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.activities.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedSyncTest {

	/**
	 * Sent as the Last-Modified header, and expected back as the stored update date and in the
	 * success report.
	 */
	private static final String DATE = "Tue, 14 Nov 2023 22:13:20 GMT";
	private static final String POSTS = "[" + post(1, "Tosca", 5) + "," + post(2, "Aida", 6) + "]";
	private static final String OLD = "L,5,Old;L,6,Other;I,5,old.png;I,6,other.png;A,5,5;A,6,6;S,5,http://old;";
	/**
	 * After a replacing sync, list 5 and everything tied to it are gone, list 6 stays, and each
	 * post yields a list, image, association and Sign Up link under ids 100 and 101, carrying the
	 * post's LinkList entry.
	 */
	private static final String NEW = "L,6,Other;L,100,Tosca;L,101,Aida;I,6,other.png;I,100,http://x/1;"
			+ "I,101,http://x/2;A,6,6;A,100,100;A,101,101;S,100,http://x/1;S,101,http://x/2;";

	private HttpServer server;
	private Object reported;
	private final UpdateCallback callback = new UpdateCallback() {
		public void onFailure(Object status) {
			reported = status;
		}

		public void onSuccess(Result result) {
			reported = result.tableName + " " + result.lastModified;
		}
	};

	/**
	 * For post(1, "Tosca", 5) the content is "About Tosca" and the CreationDate is 5; the tests
	 * expect these as the description, the custom attributes and the event start date.
	 */
	private static String post(int id, String title, int date) {
		return "{\"PostID\":" + id + ",\"Title\":\"" + title + "\",\"Content\":\"About " + title
				+ "\",\"ProfileUserName\":\"u\",\"CreationDate\":" + date + ",\"LinkList\":[\"http://x/"
				+ id + "\"],\"ProfileImageURL\":\"p.png\"}";
	}

	@Before
	public void setUp() throws Exception {
		TestData.skin();
		TestData.inlineTasks();
		TestData.sql("INSERT INTO Lists (_id, InstanceId, ListNumber, Name) VALUES (5, 1, 3, 'Old'), (6, 1, 1, 'Other')",
				"INSERT INTO Images VALUES (5, 'old.png'), (6, 'other.png')",
				"INSERT INTO ImageAssociations VALUES (5, 5, 5, 80, 1, 0), (6, 6, 6, 80, 1, 0)",
				"INSERT INTO Links VALUES (5, 5, 80, 'Sign Up', 'http://old', 0)");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the Feedinator feeds and returns the cloud directory. */
	private String serve(int status, String body) throws Exception {
		// Stops any earlier server first, so one test can serve a second feed, as
		// badFeedKeepsOldList does.
		tearDown();
		server = TestData.serve("/Feeds/Feedinator/", status, DATE, body);
		// The HttpServer context matches by path prefix, so every feed path under
		// /Feeds/Feedinator/ gets this same body.
		return TestData.address(server) + "/";
	}

	/**
	 * Runs one list sync with stored as the saved date, then idles so the callback has run before
	 * the report is returned.
	 */
	private Object list(String directory, String stored) {
		new ListSyncTask(callback).execute(directory + "Feeds/Feedinator/5/2/feed.json", 2, stored, 1);
		TestData.idle();
		return reported;
	}

	/**
	 * Columns are joined by ',' and each row ends in ';', so rows (1,a) and (2,b) give "1,a;2,b;",
	 * and no rows give "".
	 */
	private static String rows(String sql) {
		Cursor c = TestData.context().getContentResolver().query(TestData.uri(R.string.sql_path),
				null, sql, null, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
			}
		}
		c.close();
		return s.toString();
	}

	private static String lists() {
		return rows("SELECT 'L', _id, Name FROM Lists UNION ALL SELECT 'I', _id, Name FROM Images"
				+ " UNION ALL SELECT 'A', ImageId, ParentId FROM ImageAssociations"
				+ " UNION ALL SELECT 'S', ParentID, Url FROM Links WHERE Name = 'Sign Up'");
	}

	private SplashActivity splash(String directory) {
		// Points the CloudDirectory setting at the local server before the activity is built.
		TestData.sql("UPDATE Settings SET Value = '" + directory + "' WHERE Name = 'CloudDirectory'");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestData.idle();
		return activity;
	}

	/**
	 * Expects each post's content as Description and its creation date in all three custom
	 * attributes, plus the header date and a positive sync time in the settings.
	 */
	@Test
	public void listSyncReplacesListThree() throws Exception {
		splash(serve(200, POSTS));
		assertEquals(NEW, lists());
		assertEquals("100,About Tosca,5,5,5;101,About Aida,6,6,6;", rows(
				"SELECT _id, Description, CustomAtt1, CustomAtt2, CustomAtt3 FROM Lists WHERE ListNumber = 3"));
		assertEquals(DATE, TestData.prefs().getString("1ListsLastUpdate", null));
		assertTrue(TestData.prefs().getLong("ListsLastUpdated", 0) > 0);
	}

	@Test
	public void eventFeedStoresEvents() throws Exception {
		splash(serve(200, POSTS));
		assertEquals("100,1,Tosca,About Tosca,5;101,1,Aida,About Aida,6;",
				rows("SELECT _id, LocationID, Name, Description, StartDate FROM Events"));
		assertEquals(DATE, TestData.prefs().getString("1EventsLastUpdate", null));
		assertTrue(TestData.prefs().getLong("EventsLastUpdated", 0) > 0);
	}

	/**
	 * The first argument is the server date and the second the stored one: a stored date that
	 * parses and is not earlier counts as unmodified, while an empty or unreadable stored date, or
	 * a null server date, counts as modified.
	 */
	@Test
	public void modifiedUnlessStoredDateIsAtOrAfterServerDate() {
		assertFalse(ListSyncTask.isModifiedSince(DATE, DATE));
		assertFalse(ListSyncTask.isModifiedSince(DATE, "Wed, 15 Nov 2023 00:00:00 GMT"));
		assertTrue(ListSyncTask.isModifiedSince(DATE, "Tue, 14 Nov 2023 22:13:19 GMT"));
		assertTrue(ListSyncTask.isModifiedSince(DATE, ""));
		assertTrue(ListSyncTask.isModifiedSince(null, DATE));
		assertTrue(ListSyncTask.isModifiedSince(DATE, "yesterday"));
	}

	/**
	 * A stored date equal to the header gives NoUpdate and leaves the tables alone; one a day
	 * older reports "Lists" plus the header date and replaces list 3.
	 */
	@Test
	public void sameDateIsNoUpdateAndOlderDateReplaces() throws Exception {
		String directory = serve(200, POSTS);
		assertEquals(ListSyncTask.UpdateStatus.NoUpdate, list(directory, DATE));
		assertEquals(OLD, lists());
		assertEquals("Lists " + DATE, list(directory, "Mon, 13 Nov 2023 22:13:20 GMT"));
		assertEquals(NEW, lists());
	}

	@Test
	public void badFeedKeepsOldList() throws Exception {
		assertEquals(ListSyncTask.UpdateStatus.Failed, list(serve(200, "{\"PostID\": 1"), ""));
		assertEquals(OLD, lists());
		assertEquals(ListSyncTask.UpdateStatus.Failed, list(serve(404, "missing"), ""));
		assertEquals(OLD, lists());
	}

	/**
	 * With no active network, isConnected is false: the task reports NoDataConnection, no events
	 * are stored and the no-connection toast is expected.
	 */
	@Test
	public void offlineReportsNoConnection() throws Exception {
		Context context = TestData.context();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		String directory = serve(200, POSTS);
		assertEquals(ListSyncTask.UpdateStatus.NoDataConnection, list(directory, DATE));
		assertEquals(OLD, lists());
		splash(directory);
		assertEquals("", rows("SELECT _id FROM Events"));
		assertTrue(ShadowToast.showedToast("No data connection: the guide shows the data it has."));
	}

}
