/*
 * Offers to add a stored event to the calendar, using a custom layout with a message and a check
 * box. The factory stores the dialog texts in the arguments. onCreateDialog resolves each text,
 * preferring a nonzero "...ID" resource over the plain string, then inflates the layout and wires
 * both buttons. setEventDetails and setListener fill fields that the button handlers read only at
 * click time. The positive button forwards all event details plus the check box state. The
 * negative button forwards only the check box state. Both then cancel the dialog.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.listeners.DialogListenerActivity;

public class ScheduleCalendarDialogFragment extends DialogFragment {

	private int titleResId, messageResId, positiveResId, negativeResId;
	private String title, message, positiveText, negativeText;
	/**
	 * Set only by setEventDetails; they stay null if it is never called and are passed to
	 * onAddCalendarEvent as they are.
	 */
	private String eventTitle, eventLocation, eventDescription;
	/**
	 * The id and times also default to 0 until setEventDetails runs.
	 */
	private long eventId, startTime, endTime;
	private DialogListenerActivity listener;
	private TextView messageView;
	private CheckBox checkBox;

	public static ScheduleCalendarDialogFragment newInstance(String title,
			String message, String positive, String negative) {

		ScheduleCalendarDialogFragment frag = new ScheduleCalendarDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources resources = getActivity().getResources();

		// getInt returns 0 when "titleID" is absent, which selects the "title" string instead of a
		// resource lookup.
		titleResId = getArguments().getInt("titleID");
		if (titleResId == 0) {
			title = getArguments().getString("title");
		} else {
			title = resources.getString(titleResId);
		}

		messageResId = getArguments().getInt("messageID");
		if (messageResId == 0) {
			message = getArguments().getString("message");
		} else {
			message = resources.getString(messageResId);
		}

		positiveResId = getArguments().getInt("positiveID");
		if (positiveResId == 0) {
			positiveText = getArguments().getString("positive");
		} else {
			positiveText = resources.getString(positiveResId);
		}

		negativeResId = getArguments().getInt("negativeID");
		if (negativeResId == 0) {
			negativeText = getArguments().getString("negative");
		} else {
			negativeText = resources.getString(negativeResId);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null title leaves the dialog without a title.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// All six event values come from the last setEventDetails call, and the
						// check box is read as it stands at click time.
						listener.onAddCalendarEvent(eventId,
								startTime, endTime, eventTitle, eventLocation,
								eventDescription, checkBox.isChecked());
						dialog.cancel();
					}
				});
		builder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The check box state is reported even when the user declines.
						listener.onScheduleDialogNegative(checkBox.isChecked());
						dialog.cancel();
					}
				});

		// Pass null as the parent view because its going in the dialog layout
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.schedule_calendar_dialog_fragment, null, false);
		// Set the view
		builder.setView(view);

		// The message goes into the layout's TextView rather than builder.setMessage, keeping it
		// inside the custom view with the check box.
		messageView = (TextView) view.findViewById(R.id.dialog_message);
		messageView.setText(message);

		// Found after the handlers are built, but before any click can reach them.
		checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	public void setListener(DialogListenerActivity listener) {
		this.listener = listener;
	}

	/**
	 * Only copies the six values into fields; nothing is validated or checked against each other.
	 */
	public void setEventDetails(long eventId, long startTime, long endTime,
			String eventTitle, String eventLocation, String eventDescription) {
		this.eventId = eventId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.eventTitle = eventTitle;
		this.eventLocation = eventLocation;
		this.eventDescription = eventDescription;
	}

}
