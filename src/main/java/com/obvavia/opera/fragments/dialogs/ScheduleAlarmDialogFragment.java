/*
 * Asks whether to schedule an alarm for a stored time range, using a custom layout that holds the
 * message and a check box. The factory stores the texts in the arguments, and onCreateDialog
 * resolves each one: a nonzero "...ID" resource wins, otherwise the plain string is used.
 * setListener and setTimes fill fields that the button handlers read only when clicked, so both
 * should be called before the user can press a button. Either button passes the check box state to
 * the listener and then cancels the dialog.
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

public class ScheduleAlarmDialogFragment extends DialogFragment {

	private int titleResId, messageResId, positiveResId, negativeResId;
	private String title, message, positiveText, negativeText;
	/**
	 * Filled only by setTimes and forwarded unchanged to onScheduleAlarm; both stay 0 if setTimes
	 * is never called.
	 */
	private long startTime, endTime;
	private DialogListenerActivity listener;
	private TextView messageView;
	/**
	 * Assigned after the button handlers are created, but clicks can only come after create(), so
	 * the handlers see the inflated check box.
	 */
	private CheckBox checkBox;

	public static ScheduleAlarmDialogFragment newInstance(String title,
			String message, String positive, String negative) {

		ScheduleAlarmDialogFragment frag = new ScheduleAlarmDialogFragment();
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

		// A missing "titleID" reads as 0 and selects the "title" string; with a null title no
		// title is set below.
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
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The check box is read at click time, so the state the user left it in is
						// what gets sent.
						listener.onScheduleAlarm(startTime, endTime,
								checkBox.isChecked());
						dialog.cancel();
					}
				});
		builder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The negative path also reports the check box state, so the listener
						// receives it whichever button is pressed.
						listener.onScheduleDialogNegative(checkBox.isChecked());
						dialog.cancel();
					}
				});

		// Pass null as the parent view because its going in the dialog layout
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.schedule_alarm_dialog_fragment, null, false);
		// Set the view
		builder.setView(view);

		// The message is shown in the layout's own TextView instead of through builder.setMessage,
		// so it sits next to the check box inside the custom view.
		messageView = (TextView) view.findViewById(R.id.dialog_message);
		messageView.setText(message);

		checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	public void setListener(DialogListenerActivity listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the two values; they are read when the positive button is clicked, so a later
	 * call still affects that click.
	 */
	public void setTimes(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

}
