/*
 * Pages through cursor rows as ItemFragment pages and refreshes them when a vote changes values.
 * createFragment builds each page from the row's _id, registers this adapter as its vote listener
 * and passes the parent type and index. onValuesChanged then reloads the page being shown, and
 * every other created page as well when the changed values include Vote.
 */
package com.obvavia.opera.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvavia.opera.controllers.VoteController;
import com.obvavia.opera.fragments.ItemFragment;
import com.obvavia.opera.enums.ParentType;

public class VoteFragmentPagerAdapter extends FragmentListPagerAdapter
		implements VoteController.VoteListener {

	private int parentIndex;
	private ParentType parentType;
	
	public VoteFragmentPagerAdapter(FragmentManager fm, Cursor cursor,
			ParentType parentType, int parentIndex) {
		
		super(fm, cursor);
		this.parentType = parentType;
		this.parentIndex = parentIndex;
	}

	@Override
	public Fragment createFragment(Cursor c) {
        long itemId = c.getLong(c.getColumnIndex("_id"));
        ItemFragment fragment = ItemFragment.newInstance(itemId);
        fragment.setVoteListener(this);
        fragment.setParent(parentType, parentIndex);
        
		return fragment;
	}

	/**
	 * Returns null both when position is past the end of fragments and when that slot holds no
	 * fragment.
	 */
	public Fragment getFragmentAt(int position) {
		Fragment f = null;

		if (fragments.size() > position) {
			f = fragments.get(position);
			if (f != null) {
				return f;
			}
		}

		return null;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void onValuesChanged(ContentValues contentValues) {
		// Any exception, such as the current page not being an ItemFragment, is printed and ends
		// the refresh.
		try {
			ItemFragment fragment = (ItemFragment) getCurrentFragment();
			fragment.reload();
			
			if (contentValues.containsKey("Vote")) {
				for (int i = 0; i < fragments.size(); i++) {
				
					Fragment f = fragments.get(i);
					if (f != null && f != getCurrentFragment()){
						ItemFragment itemFragment = (ItemFragment) f;
						itemFragment.reload();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
