/*
 * Turns each row of a cursor into a pager page through the subclass's createFragment. getItem
 * records each new page in fragments at its position, and destroyItem clears that slot again.
 * setPrimaryItem tracks the page shown.
 */
package com.obvavia.opera.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one fragment per cursor row. fragments holds the live page of each position, or
 * null where none is.
 */
public abstract class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	protected List<Fragment> fragments = new ArrayList<Fragment>();

	private final Cursor cursor;
	private Fragment currentFragment;

	public FragmentListPagerAdapter(FragmentManager fm, Cursor cursor) {
		super(fm);
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Cursor c);

	@Override
	public Fragment getItem(int position) {
		// The row is selected before createFragment, which reads the page's data from the cursor
		// at that position.
		cursor.moveToPosition(position);
		Fragment fragment = createFragment(cursor);
		// Pads the list with nulls so set works past its end; with an empty list, position 2 adds
		// three slots and fills the last.
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this with the page in front, so getCurrentFragment returns null until
		// the first page is shown.
		currentFragment = (Fragment) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Cleared before the superclass saves and removes the page, so fragments holds only live
		// pages.
		fragments.set(position, null);
		super.destroyItem(container, position, object);
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

}
