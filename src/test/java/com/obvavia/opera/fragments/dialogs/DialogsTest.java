package com.obvavia.opera.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.activities.listeners.DialogListenerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	public static class Host extends FragmentActivity implements DialogListenerActivity {
		String log = "";
		public void onConfirmPositive() { log += "positive;"; }
		public void onConfirmNegative() { log += "negative;"; }
		public void onScheduleAlarm(long start, long end, boolean checked) {
			log += "alarm " + start + " " + end + " " + checked + ";";
		}
		public void onScheduleDialogNegative(boolean checked) { log += "no " + checked + ";"; }
		public void onAddCalendarEvent(long id, long start, long end, String title,
				String location, String description, boolean checked) {
			log += "event " + id + " " + start + " " + end + " " + title + " " + location + " "
					+ description + " " + checked + ";";
		}
		public void onDialogPositiveSelected(View login) { log += "login " + text(login) + ";"; }
		public void onDialogNegativeSelected(View login) { log += "cancel " + text(login) + ";"; }
		static String text(View login) {
			return ((TextView) login.findViewById(R.id.user_name)).getText() + "/"
					+ ((TextView) login.findViewById(R.id.password)).getText();
		}
	}

	private final Host host = Robolectric.buildActivity(Host.class).setup().get();

	private AlertDialog show(DialogFragment fragment) {
		fragment.show(host.getSupportFragmentManager(), "dialog");
		TestData.idle();
		return (AlertDialog) fragment.getDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		TestData.idle();
	}

	private static void tick(AlertDialog dialog) {
		((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).setChecked(true);
	}

	@Test
	public void confirmReportsBothButtons() {
		ConfirmDialogFragment untitled = ConfirmDialogFragment.newInstance("Sure?", "Yes", "No");
		untitled.setListener(host);
		AlertDialog dialog = show(untitled);
		assertEquals("", shadowOf(dialog).getTitle().toString());
		assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		ConfirmDialogFragment titled = ConfirmDialogFragment.newInstance("Delete", "Sure?", "Yes", "No");
		titled.setListener(host);
		dialog = show(titled);
		assertEquals("Delete", shadowOf(dialog).getTitle().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("positive;negative;", host.log);
	}

	@Test
	public void scheduleAlarmReportsTimesAndBox() {
		ScheduleAlarmDialogFragment alarm = ScheduleAlarmDialogFragment.newInstance("Alarm", "Remind me?", "Yes", "No");
		alarm.setListener(host);
		alarm.setTimes(100, 200);
		AlertDialog dialog = show(alarm);
		assertEquals("Remind me?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		tick(dialog);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		ScheduleAlarmDialogFragment other = ScheduleAlarmDialogFragment.newInstance("Alarm", "Remind me?", "Yes", "No");
		other.setListener(host);
		click(show(other), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("alarm 100 200 true;no false;", host.log);
	}

	@Test
	public void scheduleCalendarReportsEvent() {
		ScheduleCalendarDialogFragment calendar = ScheduleCalendarDialogFragment.newInstance(null, "Add?", "Add", "No");
		calendar.setListener(host);
		calendar.setEventDetails(7, 100, 200, "Tosca", "Hall", "Act 1");
		AlertDialog dialog = show(calendar);
		tick(dialog);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("event 7 100 200 Tosca Hall Act 1 true;", host.log);
	}

	@Test
	public void webSyncLoginHandsOverTypedView() {
		AlertDialog dialog = show(WebSyncLoginDialogFragment.newInstance());
		((TextView) dialog.findViewById(R.id.user_name)).setText("ann");
		((TextView) dialog.findViewById(R.id.password)).setText("pw");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		click(show(WebSyncLoginDialogFragment.newInstance()), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("login ann/pw;cancel /;", host.log);
	}

}
