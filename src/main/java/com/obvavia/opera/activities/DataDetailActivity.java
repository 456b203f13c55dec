package com.obvavia.opera.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.opera.R;
import com.obvavia.opera.adapters.DetailCursorAdapter;
import com.obvavia.opera.adapters.VoteFragmentPagerAdapter;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.holders.TextCellHolder;
import com.obvavia.opera.util.AppPreferences;

/**
 * Shows the record of its extras in a vote pager, with the record's links below; a tapped link
 * opens its address.
 */
public class DataDetailActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(extras.getInt("com.seedlabs.detail_fragment_layout"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));

		long id = extras.getLong("com.seedlabs.id");
		int detailType = extras.getInt("com.seedlabs.detail_type");
		Cursor records = getContentResolver().query(
				Uri.parse(String.format(extras.getString("com.seedlabs.data_uri"),
						getPackageName(), id, id)),
				extras.getStringArray("com.seedlabs.data_list_projection"),
				extras.getString("com.seedlabs.where"), null, null);
		ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
		pager.setAdapter(new VoteFragmentPagerAdapter(getSupportFragmentManager(), records,
				ParentType.fromValue(detailType), 0));

		Cursor links = getContentResolver().query(
				Uri.parse(String.format(getString(R.string.links_uri), getPackageName(), id,
						detailType)), new String[] { "Links._id AS _id", "Links.Name AS Name",
						"Links.Url AS Url" }, null, null, "Links.SortID");
		ListView list = (ListView) findViewById(R.id.detail_links);
		list.setAdapter(new DetailCursorAdapter(this, links, Color.WHITE, AppPreferences
				.getSkinName(this)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				String url = ((TextCellHolder) view.getTag()).url;
				if (url != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

}
