package com.obvavia.opera.activities.listeners;

import android.view.View;

/**
 * Implemented by the activities that show the confirm, schedule and web sync dialogs; each dialog
 * reports its buttons here.
 */
public interface DialogListenerActivity {

	void onConfirmPositive();

	void onConfirmNegative();

	void onScheduleAlarm(long startTime, long endTime, boolean checked);

	void onScheduleDialogNegative(boolean checked);

	void onAddCalendarEvent(long eventId, long startTime, long endTime, String title,
			String location, String description, boolean checked);

	void onDialogPositiveSelected(View loginView);

	void onDialogNegativeSelected(View loginView);

}
