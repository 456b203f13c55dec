/*
 * Robolectric tests that run the vote, alarm and calendar dialogs through DataDetailActivityTest's
 * records(), open(), dialog() and click() helpers. vote() reads the Vote column of an item's user
 * data row. The first test runs sign-in and confirmation for a vote; the second runs the alarm and
 * calendar dialogs and their "do not ask again" box.
 */
package com.obvavia.opera.fragments.dialogs;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.obvavia.opera.activities.DataDetailActivityTest.click;
import static com.obvavia.opera.activities.DataDetailActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.activities.DataDetailActivity;
import com.obvavia.opera.activities.DataDetailActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The dialogs as the detail screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private static int vote(long id) {
		Cursor c = TestData.context().getContentResolver().query(
				TestData.uri(R.string.userdata_path, id, 3), null, null, null, null);
		// An item with no user data row counts as vote 0.
		int vote = c.moveToFirst() ? c.getInt(c.getColumnIndex("Vote")) : 0;
		c.close();
		return vote;
	}

	@Test
	public void firstVoteSignsInAndEachVoteIsConfirmed() throws Exception {
		DataDetailActivityTest.records();
		DataDetailActivity detail = DataDetailActivityTest.open(3, 5).get();
		detail.findViewById(R.id.item_vote).performClick();
		// Declining the first login is expected to end the flow with no confirm dialog.
		click(detail, "login", BUTTON_NEGATIVE);
		assertNull(detail.getSupportFragmentManager().findFragmentByTag("confirm"));
		detail.findViewById(R.id.item_vote).performClick();
		AlertDialog login = dialog(detail, "login");
		((TextView) login.findViewById(R.id.user_name)).setText("ann");
		((TextView) login.findViewById(R.id.password)).setText("pw");
		click(detail, "login", BUTTON_POSITIVE);
		// After sign-in the vote still needs a confirm; No on it leaves item 5 with vote 0.
		assertEquals("Vote for Tosca?", shadowOf(dialog(detail, "confirm")).getMessage().toString());
		click(detail, "confirm", BUTTON_NEGATIVE);
		assertEquals(0, vote(5));

		// Item 6 is opened after a successful sign-in, so only the confirm dialog is expected, and
		// Yes stores vote 1 and the password.
		detail = DataDetailActivityTest.open(3, 6).get();
		detail.findViewById(R.id.item_vote).performClick();
		click(detail, "confirm", BUTTON_POSITIVE);
		assertEquals(1, vote(6));
		assertEquals("pw", TestData.prefs().getString("WebSyncPassword", null));
	}

	@Test
	public void eventAlarmAndCalendarAskUntilTold() throws Exception {
		DataDetailActivityTest.records();
		// Start and end are in seconds; the alarm and calendar values checked below are the same
		// times in milliseconds.
		TestData.sql("UPDATE Events SET StartDate = 2000000000, EndDate = 2000003600");
		DataDetailActivity detail = DataDetailActivityTest.open(2, 7).get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) detail
				.getSystemService(Context.ALARM_SERVICE));
		RoboMenu menu = new RoboMenu(detail);
		// The options menu is built into a RoboMenu so that its first two titles can be read.
		detail.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Alarm Calendar", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle());
		shadowOf(detail).clickMenuItem(R.id.alarm_action_item);
		assertEquals("Remind me when Aida starts?", ((TextView) dialog(detail, "alarm")
				.findViewById(R.id.dialog_message)).getText().toString());
		click(detail, "alarm", BUTTON_POSITIVE);
		// getNextScheduledAlarm removes the alarm it returns, so the later null check sees only
		// alarms set after this one.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(2000000000000L, alarm.getTriggerAtMs());
		// The alarm's pending intent is expected to reopen the detail screen on event 7.
		Intent reopen = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(DataDetailActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals(7, reopen.getLongExtra("com.seedlabs.id", 0));

		// Yes in the calendar dialog starts an insert into the calendar events, with the title,
		// place, description and both times.
		shadowOf(detail).clickMenuItem(R.id.calendar_action_item);
		click(detail, "calendar", BUTTON_POSITIVE);
		Intent insert = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Events.CONTENT_URI, insert.getData());
		assertEquals("Aida Opera House Verdi 2000000000000 2000003600000",
				insert.getStringExtra(Events.TITLE) + " " + insert.getStringExtra(Events.EVENT_LOCATION)
						+ " " + insert.getStringExtra(Events.DESCRIPTION) + " "
						+ insert.getLongExtra("beginTime", 0) + " " + insert.getLongExtra("endTime", 0));

		// "Do not ask again" on No: nothing now, then both act without their dialog
		shadowOf(detail).clickMenuItem(R.id.alarm_action_item);
		((CheckBox) dialog(detail, "alarm").findViewById(R.id.dialog_checkbox)).setChecked(true);
		click(detail, "alarm", BUTTON_NEGATIVE);
		assertNull(alarms.getNextScheduledAlarm());
		shadowOf(detail).clickMenuItem(R.id.alarm_action_item);
		shadowOf(detail).clickMenuItem(R.id.calendar_action_item);
		TestData.idle();
		// No alarm dialog fragment is left after idling, yet an alarm for the same time was set.
		assertNull(detail.getSupportFragmentManager().findFragmentByTag("alarm"));
		assertEquals(2000000000000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(Intent.ACTION_INSERT, shadowOf(detail).getNextStartedActivity().getAction());
	}

}
