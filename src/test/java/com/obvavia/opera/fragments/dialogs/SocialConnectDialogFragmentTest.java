/*
 * Robolectric tests of two settings paths. The first adds three connect links to the home menu and
 * checks that each shows its own message with Settings and Not now buttons. It then checks that
 * Settings opens the settings screen. The second turns on test mode in settings and checks that
 * the featured list then fetches the ticker from the test address.
 */
package com.obvavia.opera.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.activities.FeaturedListActivity;
import com.obvavia.opera.activities.MainActivity;
import com.obvavia.opera.activities.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialConnectDialogFragmentTest {

	@Test
	public void connectLinksShowTheirMessageAndOpenSettings() throws Exception {
		TestData.skin();
		TestData.prefs().edit().putLong("CurrentInstanceID", 1).commit();
		// SortID equals the link type, so list position N opens connect/N and the message at index
		// N.
		for (int type = 0; type < 3; type++) {
			TestData.sql("INSERT INTO MenuItems (InstanceID, ParentMenuItemID, Name, Type, Custom,"
					+ " SortID, Active) VALUES (1, 0, 'Connect', 1, 'content:connect/" + type
					+ "', " + type + ", 1)");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		int[] messages = { R.string.facebook_connect_dialog_message,
				R.string.twitter_connect_dialog_message, R.string.groupme_connect_dialog_message };
		AlertDialog dialog = null;
		for (int type = 0; type < 3; type++) {
			menu.performItemClick(null, type, 0);
			TestData.idle();
			dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
					.findFragmentByTag("connect")).getDialog();
			assertEquals(main.getString(messages[type]), shadowOf(dialog).getMessage().toString());
			assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		}
		// The dialog left from the last pass, for type 2, is the one clicked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.idle();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Settings", Robolectric.buildActivity(SettingsActivity.class, settings)
				.setup().get().getTitle());
	}

	@Test
	public void testModeFetchesTheTickerFromTheTestAddress() throws Exception {
		TestData.skin();
		TestData.inlineTasks();
		// Only /ticker-test.xml is served while TickerUrl ends in /ticker.xml, so the story can
		// arrive only if test mode changed the address the ticker uses.
		HttpServer server = TestData.serve("/ticker-test.xml", 200, null,
				"<rss><item><title>Test story</title></item></rss>");
		TestData.prefs().edit().putInt("FirstMenuItemID", 7).putBoolean("TickerEnabled", true)
				.putString("TickerUrl", TestData.address(server) + "/ticker.xml").commit();
		Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findViewById(R.id.test_mode_switch).performClick();
		Robolectric.buildActivity(FeaturedListActivity.class, new Intent()
				.putExtra("com.seedlabs.current_menu_id", 7)).setup();
		TestData.idle();
		// The fetch has run during the idle, so the server can stop before the cache is read.
		server.stop(0);
		Cursor stories = TestData.context().getContentResolver().query(
				TestData.uri(R.string.ticker_path, 1), new String[] { "Title" }, null, null, null);
		stories.moveToFirst();
		assertEquals("Test story", stories.getString(0));
	}
}
