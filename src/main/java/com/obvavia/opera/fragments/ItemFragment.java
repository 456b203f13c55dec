/*
 * Shows one record on a detail page: its name, its description and whichever user-data columns the
 * activity's query returns, plus a vote button only when a Vote column is present. The record id
 * travels in the fragment arguments. onCreateView inflates the layout, wires the vote button and
 * loads the record, and reload can be called again later to refresh it. A vote tap builds a
 * VoteController for this record and hands it, with the shown name, to the hosting
 * DataDetailActivity.
 */
package com.obvavia.opera.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.activities.DataDetailActivity;
import com.obvavia.opera.controllers.VoteController;
import com.obvavia.opera.enums.ParentType;

/**
 * One detail page: the record of the activity's data_uri and projection with this page's id, and
 * a vote button when the record has a Vote column; the activity asks before the vote is stored.
 */
public class ItemFragment extends Fragment {

	/**
	 * These columns are listed in this order whenever the cursor has them; absent ones are
	 * skipped.
	 */
	private static final String[] VALUE_COLUMNS = { "Favorite", "Vote", "Rating",
			"TotalFavorites", "TotalVotes", "AverageRating", "Notes" };

	private ParentType parentType;
	private VoteController.VoteListener voteListener;
	private View view;

	/**
	 * The id is kept in the arguments bundle, so it survives the fragment being recreated.
	 */
	public static ItemFragment newInstance(long itemId) {
		ItemFragment fragment = new ItemFragment();
		Bundle args = new Bundle();
		args.putLong("id", itemId);
		fragment.setArguments(args);
		return fragment;
	}

	public void setVoteListener(VoteController.VoteListener voteListener) {
		this.voteListener = voteListener;
	}

	public void setParent(ParentType parentType, int parentIndex) {
		this.parentType = parentType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.item_fragment, container, false);
		view.findViewById(R.id.item_vote).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DataDetailActivity) getActivity()).requestVote(new VoteController(
						getActivity(), parentType, getArguments().getLong("id"), voteListener),
						((TextView) view.findViewById(R.id.item_name)).getText().toString());
			}
		});
		reload();
		return view;
	}

	public void reload() {
		// Before onCreateView there is no view to fill, so an early reload does nothing.
		if (view == null) {
			return;
		}
		Cursor c = ((DataDetailActivity) getActivity()).queryRecord(getArguments().getLong("id"));
		// On an empty cursor the views keep their earlier text; the cursor is closed either way.
		if (c.moveToFirst()) {
			((TextView) view.findViewById(R.id.item_name)).setText(c.getString(c
					.getColumnIndex("Name")));
			((TextView) view.findViewById(R.id.item_description)).setText(c.getString(c
					.getColumnIndex("Description")));
			StringBuilder values = new StringBuilder();
			for (String column : VALUE_COLUMNS) {
				int index = c.getColumnIndex(column);
				if (index != -1) {
					// Each present column adds a line such as "Vote: 1", and the final trim drops
					// the last newline.
					values.append(column).append(": ").append(c.getString(index)).append('\n');
				}
			}
			((TextView) view.findViewById(R.id.item_values)).setText(values.toString().trim());
			view.findViewById(R.id.item_vote).setVisibility(
					c.getColumnIndex("Vote") != -1 ? View.VISIBLE : View.GONE);
		}
		c.close();
	}

}
