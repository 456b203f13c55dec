/*
 * Builds an alert with the no-connection message and a single button that finishes the hosting
 * activity. Confirming therefore leaves the screen rather than only closing the dialog.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.opera.R;

/**
 * Tells the user that the screen needs a data connection; OK closes the screen.
 */
public class NoConnectionDialog extends DialogFragment {

	public static NoConnectionDialog newInstance() {
		return new NoConnectionDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.no_connection_message)
				.setPositiveButton(R.string.no_connection_positive,
						new DialogInterface.OnClickListener() {
							// Finishing the activity also takes this dialog down with it.
							public void onClick(DialogInterface dialog, int id) {
								getActivity().finish();
							}
						}).create();
	}

}
