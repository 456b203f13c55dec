/*
 * Opens one record of a type given in the intent extras and lets the user page through the rows of
 * its query, vote on them, follow their links and schedule events. onCreate reads every query and
 * layout detail from the extras, and the records cursor stays open for the activity's life.
 * schedule and queryRecord use that cursor to find the current page's row. Votes and schedules go
 * through dialogs that call back into the DialogListenerActivity methods. For that reason the
 * pending vote is held in fields between requestVote and onConfirmPositive.
 */
package com.obvavia.opera.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.opera.R;
import com.obvavia.opera.activities.listeners.DialogListenerActivity;
import com.obvavia.opera.adapters.DetailCursorAdapter;
import com.obvavia.opera.adapters.VoteFragmentPagerAdapter;
import com.obvavia.opera.controllers.VoteController;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.fragments.dialogs.ConfirmDialogFragment;
import com.obvavia.opera.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.opera.fragments.dialogs.ScheduleCalendarDialogFragment;
import com.obvavia.opera.fragments.dialogs.WebSyncLoginDialogFragment;
import com.obvavia.opera.holders.TextCellHolder;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.StringUtils;

/**
 * Shows the record of its extras in a vote pager, with the record's links below; a tapped link
 * opens its address. It hosts the vote's sign-in and confirm dialogs and, on event pages, the
 * alarm and calendar dialogs.
 */
public class DataDetailActivity extends BaseFragmentActivity implements DialogListenerActivity {

	private Cursor records;
	private ViewPager pager;
	private VoteController pendingVote;
	private String voteName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The layout comes from the extras, so it must contain detail_pager and detail_links or
		// the lookups below return null.
		setContentView(extras.getInt("com.seedlabs.detail_fragment_layout"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));

		long id = extras.getLong("com.seedlabs.id");
		int detailType = extras.getInt("com.seedlabs.detail_type");
		// The data_uri format takes the package name and then the id twice; the list projection
		// here gives the pager its rows, while queryRecord uses the full detail projection.
		records = getContentResolver().query(
				Uri.parse(String.format(extras.getString("com.seedlabs.data_uri"),
						getPackageName(), id, id)),
				extras.getStringArray("com.seedlabs.data_list_projection"),
				extras.getString("com.seedlabs.where"), null, null);
		pager = (ViewPager) findViewById(R.id.detail_pager);
		pager.setAdapter(new VoteFragmentPagerAdapter(getSupportFragmentManager(), records,
				ParentType.fromValue(detailType), 0));

		// Links belong to the record through its id and detail type and are listed in SortID
		// order.
		Cursor links = getContentResolver().query(
				Uri.parse(String.format(getString(R.string.links_uri), getPackageName(), id,
						detailType)), new String[] { "Links._id AS _id", "Links.Name AS Name",
						"Links.Url AS Url" }, null, null, "Links.SortID");
		ListView list = (ListView) findViewById(R.id.detail_links);
		list.setAdapter(new DetailCursorAdapter(this, links, Color.WHITE, AppPreferences
				.getSkinName(this)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String url = ((TextCellHolder) view.getTag()).url;
				// A row whose holder has no url is ignored instead of starting a browser intent
				// with nothing to open.
				if (url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}

	/**
	 * The page of this id: the data_uri and detail projection of the extras.
	 */
	public Cursor queryRecord(long id) {
		// Reads one row with the "projection" extra, which holds the columns schedule needs (Name,
		// StartDate, EndDate, Location, Description).
		Bundle extras = getIntent().getExtras();
		return getContentResolver().query(
				Uri.parse(String.format(extras.getString("com.seedlabs.data_uri"),
						getPackageName(), id, id)),
				extras.getStringArray("com.seedlabs.projection"), null, null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The alarm and calendar items are only added for events; returning true shows the menu
		// even when it is empty.
		if (getIntent().getIntExtra("com.seedlabs.detail_type", 0) == ParentType.Event.getValue()) {
			menu.add(0, R.id.alarm_action_item, 0, R.string.alarm).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, R.id.calendar_action_item, 0, R.string.calendar).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up button closes this screen rather than navigating to a parent.
			finish();
			return true;
		}
		if (item.getItemId() == R.id.alarm_action_item
				|| item.getItemId() == R.id.calendar_action_item) {
			schedule(item.getItemId() == R.id.alarm_action_item);
			return true;
		}
		return false;
	}

	/**
	 * Sets an alarm for, or adds to the calendar, the event of the current page; its dialog asks
	 * first unless "Do not ask again" was ticked.
	 */
	private void schedule(boolean alarm) {
		// Assumes page n of the pager is row n of records, so the cursor row gives the id of the
		// event on screen.
		records.moveToPosition(pager.getCurrentItem());
		long id = records.getLong(records.getColumnIndex("_id"));
		Cursor c = queryRecord(id);
		c.moveToFirst();
		String name = c.getString(c.getColumnIndex("Name"));
		// Dates are stored in seconds and both AlarmManager and the calendar take milliseconds; a
		// StartDate of 60 becomes 60000.
		long start = c.getLong(c.getColumnIndex("StartDate")) * 1000;
		long end = c.getLong(c.getColumnIndex("EndDate")) * 1000;
		String location = c.getString(c.getColumnIndex("Location"));
		String description = c.getString(c.getColumnIndex("Description"));
		c.close();
		// Once ScheduleWithoutDialog is true, the action runs at once with checked true.
		if (getSettings().getBoolean("ScheduleWithoutDialog", false)) {
			if (alarm) {
				onScheduleAlarm(start, end, true);
			} else {
				onAddCalendarEvent(id, start, end, name, location, description, true);
			}
		} else if (alarm) {
			ScheduleAlarmDialogFragment dialog = ScheduleAlarmDialogFragment.newInstance(
					getString(R.string.alarm), getString(R.string.alarm_dialog_message, name),
					getString(R.string.alarm_dialog_positive), getString(R.string.cancel));
			dialog.setTimes(start, end);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "alarm");
		} else {
			ScheduleCalendarDialogFragment dialog = ScheduleCalendarDialogFragment.newInstance(
					getString(R.string.calendar), getString(R.string.calendar_dialog_message,
							name), getString(R.string.calendar_dialog_positive),
					getString(R.string.cancel));
			dialog.setEventDetails(id, start, end, name, location, description);
			dialog.setListener(this);
			dialog.show(getSupportFragmentManager(), "calendar");
		}
	}

	/**
	 * A page's Vote button: the first vote signs in for the web sync, and each vote is confirmed
	 * before it is stored.
	 */
	public void requestVote(VoteController vote, String name) {
		// The dialogs answer later through callbacks, so the vote and its name are kept here for
		// confirmVote and onConfirmPositive.
		pendingVote = vote;
		voteName = name;
		// No saved user name means no sign-in yet; the login dialog comes first and its positive
		// button leads on to the confirmation.
		if (StringUtils.isEmpty(getSettings().getString("WebSyncUserName", null))) {
			WebSyncLoginDialogFragment.newInstance().show(getSupportFragmentManager(), "login");
		} else {
			confirmVote();
		}
	}

	private void confirmVote() {
		ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(
				getString(R.string.vote_confirm_message, voteName), getString(R.string.vote),
				getString(R.string.cancel));
		confirm.setListener(this);
		confirm.show(getSupportFragmentManager(), "confirm");
	}

	@Override
	public void onDialogPositiveSelected(View loginView) {
		// The entered credentials are saved before the vote is confirmed, so later votes skip the
		// login dialog.
		getSettings().edit()
				.putString("WebSyncUserName", text(loginView, R.id.user_name))
				.putString("WebSyncPassword", text(loginView, R.id.password)).commit();
		confirmVote();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Override
	public void onDialogNegativeSelected(View loginView) {
	}

	@Override
	public void onConfirmPositive() {
		// Relies on requestVote having set pendingVote before the confirm dialog was shown.
		pendingVote.vote();
	}

	@Override
	public void onConfirmNegative() {
	}

	/**
	 * The alarm reopens this screen at the event's start.
	 */
	@Override
	public void onScheduleAlarm(long startTime, long endTime, boolean checked) {
		rememberChoice(checked);
		// The record id, cast to int, is the request code, so each event gets its own
		// PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of one already set for that id.
		PendingIntent reopen = PendingIntent.getActivity(this,
				(int) getIntent().getLongExtra("com.seedlabs.id", 0), getIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				startTime, reopen);
	}

	@Override
	public void onAddCalendarEvent(long eventId, long startTime, long endTime, String title,
			String location, String description, boolean checked) {
		rememberChoice(checked);
		// The calendar app receives the details as an insert request, and the user saves the event
		// there.
		startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				.putExtra(CalendarContract.Events.DESCRIPTION, description));
	}

	@Override
	public void onScheduleDialogNegative(boolean checked) {
		rememberChoice(checked);
	}

	/**
	 * Every button of the alarm and calendar dialogs passes on "Do not ask again".
	 */
	private void rememberChoice(boolean checked) {
		// Only a ticked box writes; an unticked one leaves an earlier true in place, and nothing
		// here sets it back to false.
		if (checked) {
			getSettings().edit().putBoolean("ScheduleWithoutDialog", true).commit();
		}
	}

}
