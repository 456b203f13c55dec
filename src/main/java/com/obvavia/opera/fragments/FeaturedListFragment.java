/*
 * Shows the current instance's Featured rows in a list ordered by SortID, querying the content
 * provider once when the activity is created. Each bound cell carries an ItemTag holding the row's
 * name, type, parent id and link. A tap passes the tapped view to featureSelected, so the host
 * must be a FeaturedListActivity.
 */
package com.obvavia.opera.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.FeaturedListActivity;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.views.ItemTag;

/**
 * Lists the Featured rows of the current instance; each row carries an ItemTag, and a tap hands
 * the row to the activity's featureSelected.
 */
public class FeaturedListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FeaturedListActivity activity = (FeaturedListActivity) getActivity();
		// getAppId gives 0 before any instance is selected, so the address is then built for id 0.
		long appId = AppModel.getAppId(activity.getAppPreferences());
		// _id is aliased because CursorAdapter needs a column of that name. bindView reads the
		// other columns by position 1 to 4, so their order here must be kept.
		Cursor cursor = activity.getContentResolver().query(
				NetworkUtils.contentUri(activity, R.string.featured_path, appId),
				new String[] { "Featured._id AS _id", "Featured.Name", "Featured.Type",
						"Featured.ParentID", "Featured.Link" }, null, null, "Featured.SortID");
		setListAdapter(new FeaturedAdapter(activity, cursor));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((FeaturedListActivity) getActivity()).featureSelected(v);
	}

	private static class FeaturedAdapter extends CursorAdapter {

		FeaturedAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.cell_text, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ItemTag tag = new ItemTag();
			tag.title = cursor.getString(1);
			tag.type = cursor.getInt(2);
			// The tag's id is the row's ParentID, not the Featured row's own _id.
			tag.id = cursor.getLong(3);
			// A null link becomes an empty string, so the tag's link is never null.
			tag.link = cursor.getString(4) == null ? "" : cursor.getString(4);
			((TextView) view.findViewById(R.id.list_item_row1)).setText(tag.title);
			view.setTag(tag);
		}
	}

}
