/*
 * Shows a prompt to connect a social account and, on confirmation, opens SettingsActivity.
 * newInstance stores an integer type in the arguments. onCreateDialog maps that type to a message
 * and two button string resources, following the mapping noted in the code (0, 1, 2). The negative
 * button just cancels the dialog.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.SettingsActivity;

public class SocialConnectDialogFragment extends DialogFragment {

	private int messageResId, positiveResId, negativeResId;

	public static SocialConnectDialogFragment newInstance(int type) {

		SocialConnectDialogFragment frag = new SocialConnectDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing "type" key reads as 0, which selects the first case.
		int type = getArguments().getInt("type");

		// 0: Facebook, 1: Twitter, 2: GroupMe
		switch (type) {
		case 0:
			messageResId = R.string.facebook_connect_dialog_message;
			positiveResId = R.string.facebook_connect_dialog_positive;
			negativeResId = R.string.facebook_connect_dialog_negative;
			break;
		case 1:
			messageResId = R.string.twitter_connect_dialog_message;
			positiveResId = R.string.twitter_connect_dialog_positive;
			negativeResId = R.string.twitter_connect_dialog_negative;
			break;
		case 2:
			messageResId = R.string.groupme_connect_dialog_message;
			positiveResId = R.string.groupme_connect_dialog_positive;
			negativeResId = R.string.groupme_connect_dialog_negative;
			break;
		// Any other type leaves the three resource ids at their field default of 0.
		default:
			break;
		}

		return new AlertDialog.Builder(getActivity())
				.setMessage(messageResId)
				.setPositiveButton(positiveResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The intent carries a page-title extra of "Settings" and an empty
								// skin extra, and starts SettingsActivity from this fragment.
								Intent intent = new Intent(getActivity(),
										SettingsActivity.class);
								intent.putExtra("com.seedlabs.pagetitle",
										"Settings");
								intent.putExtra("com.obvavia.opera.skin", "");
								startActivity(intent);
							}
						})
				.setNegativeButton(negativeResId,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();

	}

}
