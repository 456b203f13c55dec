/*
 * Fills the sliding menu from the sliding-menu address of the current instance, showing each
 * item's Name in a single-choice list. The row whose first column equals the menu id given at
 * construction is checked. A tap hands that row's Name and Custom values to
 * ContentLauncher.launchMenuItem, passing the host activity, which must be a BaseFragmentActivity.
 */
package com.obvavia.opera.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.BaseFragmentActivity;
import com.obvavia.opera.content.ContentLauncher;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.util.NetworkUtils;

/**
 * The sliding menu's items, from the MenuItemsSliding address; a tap opens the item, and the
 * screen's own item is checked.
 */
public class SlidingMenuFragment extends ListFragment {

	private final int menuId;

	public SlidingMenuFragment(int menuId) {
		this.menuId = menuId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		long appId = AppModel.getAppId(activity.getAppPreferences());
		Cursor cursor = activity.getContentResolver().query(
				NetworkUtils.contentUri(activity, R.string.menuitems_sliding_path, appId),
				getResources().getStringArray(R.array.menuitems_projection), null, null,
				getString(R.string.menuitems_submenu_sort));
		setListAdapter(new SimpleCursorAdapter(activity,
				android.R.layout.simple_list_item_activated_1, cursor,
				new String[] { "Name" }, new int[] { android.R.id.text1 }, 0));
		// Single-choice mode must be set before setItemChecked, which does nothing while the list
		// has no choice mode.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Column 0 of each row is compared with menuId, and every match is checked; the loop
		// leaves the cursor on the last row.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (cursor.getInt(0) == menuId) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition returns the adapter's cursor moved to the tapped row, so the columns
		// read next belong to that row.
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		ContentLauncher.launchMenuItem(activity, activity, activity.getAppPreferences(),
				activity.getSupportFragmentManager(),
				cursor.getString(cursor.getColumnIndex("Name")),
				cursor.getString(cursor.getColumnIndex("Custom")));
	}

}
