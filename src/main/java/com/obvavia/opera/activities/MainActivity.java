/*
 * Shows the current instance's top-level menu items in a list. The instance id comes from the
 * skin's preferences and selects the menuitems path of the content provider. A tap hands the
 * item's Name and Custom link to ContentLauncher, which decides which screen opens.
 */
package com.obvavia.opera.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvavia.opera.R;
import com.obvavia.opera.content.ContentLauncher;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.util.NetworkUtils;

/**
 * The home screen: the current instance's top-level menu items; a tap opens the item.
 */
public class MainActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Final so the click listener can move it to the tapped row; the adapter and the listener
		// share this one cursor.
		final Cursor cursor = getContentResolver().query(
				NetworkUtils.contentUri(this, R.string.menuitems_path,
						AppModel.getAppId(getAppPreferences())),
				getResources().getStringArray(R.array.menuitems_projection), null, null,
				getString(R.string.menuitems_submenu_sort));
		ListView list = (ListView) findViewById(R.id.main_menu_list);
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				cursor, new String[] { "Name" }, new int[] { android.R.id.text1 }, 0));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cursor.moveToPosition(position);
				// Name becomes the title of the opened screen and Custom is the link that
				// ContentLauncher parses.
				ContentLauncher.launchMenuItem(MainActivity.this, MainActivity.this,
						getAppPreferences(), getSupportFragmentManager(),
						cursor.getString(cursor.getColumnIndex("Name")),
						cursor.getString(cursor.getColumnIndex("Custom")));
			}
		});
	}

}
