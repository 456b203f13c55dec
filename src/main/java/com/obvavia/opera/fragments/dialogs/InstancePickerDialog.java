/*
 * Presents the instances returned by AppModel.queryAll in a list dialog, drawn by
 * SkinnedListAdapter with the skin from the Selected_Skin setting. A tap builds an AppModel from
 * the tapped row and closes the dialog, and only then tells the listener, so the listener runs
 * after dismissal. Cancelling is forwarded to the cancel listener, and either listener may be left
 * unset.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvavia.opera.adapters.SkinnedListAdapter;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.NetworkUtils;

/**
 * Lets the user pick one of the active instances, each shown by its image.
 */
public class InstancePickerDialog extends DialogFragment {

	public interface OnInstanceSelectedListener {
		void onInstanceSelected(AppModel instance);
	}

	private final AppPreferences settings;
	private OnInstanceSelectedListener listener;
	private DialogInterface.OnCancelListener cancelListener;

	public InstancePickerDialog(AppPreferences settings) {
		this.settings = settings;
	}

	public void setOnInstanceSelectedListener(OnInstanceSelectedListener listener) {
		this.listener = listener;
	}

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Cursor cursor = AppModel.queryAll(getActivity());
		ListView list = new ListView(getActivity());
		// Cells are 304 by 101 dp, turned into pixels by dipToPixels for this screen.
		list.setAdapter(new SkinnedListAdapter(getActivity(), cursor, settings.getString(
				"Selected_Skin", ""), NetworkUtils.dipToPixels(304, getActivity()),
				NetworkUtils.dipToPixels(101, getActivity())));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shares this cursor, so it is moved to the tapped row before
				// fromCursor reads _id and Name from it.
				cursor.moveToPosition(position);
				AppModel instance = AppModel.fromCursor(cursor);
				dismiss();
				if (listener != null) {
					listener.onInstanceSelected(instance);
				}
			}
		});
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(list);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The fragment's own cancel handling runs first, and then the outside listener gets the
		// same dialog.
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

}
