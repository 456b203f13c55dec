/*
 * Builds a two-button confirmation AlertDialog whose texts come from the fragment arguments, and
 * reports which button was pressed to a listener supplied from outside. The factory methods pack
 * the texts into a Bundle. onCreateDialog reads them back, but prefers a string resource when the
 * matching "...ID" key holds a nonzero id. Each button calls its listener callback and then
 * cancels the dialog. The listener field is assigned only in setListener, so that must happen
 * before a button is pressed.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.opera.activities.listeners.DialogListenerActivity;

public class ConfirmDialogFragment extends DialogFragment {

	private int titleResId, messageResId, positiveResId, negativeResId;
	private String title, message, positiveText, negativeText;
	private DialogListenerActivity listener;

	public static ConfirmDialogFragment newInstance(String message,
			String positive, String negative) {
		// A null title makes onCreateDialog skip setTitle, so the dialog shows only the message
		// and the two buttons.
		return newInstance(null, message, positive, negative);
	}

	public static ConfirmDialogFragment newInstance(String title,
			String message, String positive, String negative) {

		ConfirmDialogFragment frag = new ConfirmDialogFragment();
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

		// getInt gives 0 for a missing key, and neither factory puts any "...ID" key, so the
		// plain-string branch is taken unless the arguments carry a nonzero id.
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
		// Only a non-null title is set.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listener is told first, then the dialog is cancelled.
						listener.onConfirmPositive();
						dialog.cancel();
					}
				});
		builder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onConfirmNegative();
						dialog.cancel();
					}
				});

		return builder.create();
	}

	public void setListener(DialogListenerActivity listener) {
		this.listener = listener;
	}

}
