/*
 * Shows a login dialog built from a custom layout and passes the inflated login view to the
 * hosting activity on either button, so the activity can read the inputs from it. onCreateDialog
 * casts the activity to DialogListenerActivity, so the host must implement that interface or a
 * ClassCastException is thrown.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.listeners.DialogListenerActivity;

public class WebSyncLoginDialogFragment extends DialogFragment {

	private DialogListenerActivity listener;

	public static WebSyncLoginDialogFragment newInstance() {
		return new WebSyncLoginDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View loginView = inflater.inflate(R.layout.login_dialog, null);
		// This replaces any listener set through setListener before the dialog was created.
		listener = (DialogListenerActivity) getActivity();
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.web_sync_dialog_title)
				.setPositiveButton(R.string.web_sync_dialog_positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The whole view is handed over so the listener can read its
								// fields; the handler does not cancel the dialog itself.
								listener.onDialogPositiveSelected(loginView);
							}
						})
				.setNegativeButton(R.string.web_sync_dialog_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								listener.onDialogNegativeSelected(loginView);
							}
						}).setView(loginView).create();
	}

	/**
	 * A listener set here before onCreateDialog runs is overwritten by the activity; one set
	 * afterwards is the one the buttons call.
	 */
	public void setListener(DialogListenerActivity listener) {
		this.listener = listener;
	}

}
