/*
 * Robolectric tests of the home menu. setUp seeds ten MenuItems rows and builds MainActivity. The
 * list should show only the five active top-level rows of instance 1, sorted by SortID. It leaves
 * out the inactive Off, Other of instance 2, and the three children of parent 9. One test taps
 * each top-level row and checks the screen its link kind starts; the other checks the submenu
 * popup, including after the activity is recreated.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;
import com.obvavia.opera.content.ContentLauncher;
import com.obvavia.opera.fragments.dialogs.SubmenuPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept as a field so the submenu test can recreate the activity and take the new instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestData.skin();
		TestData.prefs().edit().putLong("CurrentInstanceID", 1).commit();
		String insert = "INSERT INTO MenuItems (InstanceID, ParentMenuItemID, Name, Type, Custom,"
				+ " SortID, Active) VALUES ";
		// The three rows under parent 9 are the children that content:submenu/9 is expected to
		// list, by SortID: Venues, Artists, Tickets.
		TestData.sql(insert + "(1, 0, 'Web', 1, 'http://w/', 5, 1)",
				insert + "(1, 0, 'News', 1, 'content:featured/7', 1, 1)",
				insert + "(1, 0, 'Share', 1, 'content:share/http://w/a', 4, 1)",
				insert + "(1, 0, 'More', 1, 'content:submenu/9', 2, 1)",
				insert + "(1, 0, 'Photos', 1, 'content:slideshow/http://w/rss', 3, 1)",
				insert + "(1, 0, 'Off', 1, 'http://w/', 0, 0)",
				insert + "(2, 0, 'Other', 1, 'http://w/', 0, 1)",
				insert + "(1, 9, 'Tickets', 1, 'http://w/t', 3, 1)",
				insert + "(1, 9, 'Artists', 1, 'content:featured/12', 2, 1)",
				insert + "(1, 9, 'Venues', 1, 'http://w/v', 1, 1)");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.main_menu_list);
	}

	@Test
	public void listsTopItemsInOrderAndOpensEachKind() {
		String[] names = { "News", "More", "Photos", "Share", "Web" };
		Intent[] opened = new Intent[names.length];
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(names[i], row.getText().toString());
			// performItemClick goes through the list's click listener; the next started intent is
			// popped at once, so each tap is paired with its own intent.
			list.performItemClick(row, i, 0);
			opened[i] = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(FeaturedListActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("News", opened[0].getStringExtra("com.seedlabs.pagetitle"));
		assertEquals(7, opened[0].getIntExtra("com.seedlabs.current_menu_id", 0));
		assertEquals(false, opened[0].getBooleanExtra("com.seedlabs.is_child_app", true));
		// More opens a submenu popup rather than an activity, so no intent is started.
		assertNull(opened[1]);
		assertEquals(SlideshowActivity.class.getName(), opened[2].getComponent().getClassName());
		assertEquals("http://w/rss", opened[2].getStringExtra("com.seedlabs.link"));
		assertEquals(SocialShareActivity.class.getName(), opened[3].getComponent().getClassName());
		assertEquals("Share", opened[3].getStringExtra("com.seedlabs.message"));
		assertEquals("http://w/a", opened[3].getStringExtra("com.seedlabs.link"));
		assertEquals(Intent.ACTION_VIEW, opened[4].getAction());
		assertEquals("http://w/", opened[4].getDataString());
	}

	/**
	 * Idles first so the fragment transaction that shows the popup has run before the popup is
	 * looked up by its tag.
	 */
	private SubmenuPopupFragment popup() {
		TestData.idle();
		return (SubmenuPopupFragment) main.getSupportFragmentManager().findFragmentByTag("submenu");
	}

	@Test
	public void submenuPopupShowsItsItemsAndATapOpensOne() {
		ContentLauncher.launch(main, main, TestData.prefs(), main.getSupportFragmentManager(),
				"Empty", "content:submenu/10");
		SubmenuPopupFragment popup = popup();
		assertTrue(popup.getDialog().isShowing());
		// Submenu 10 has no children, so its container is empty.
		assertEquals(0, ((LinearLayout) popup.getView().findViewById(R.id.popup_layout_container))
				.getChildCount());
		popup.dismiss();

		list.performItemClick(null, 1, 0);
		popup();
		// The popup is looked up again after recreation, so the test expects the new activity to
		// show it again.
		main = controller.recreate().get();
		popup = popup();
		LinearLayout rows = (LinearLayout) popup.getView().findViewById(R.id.popup_layout_container);
		String[] names = { "Venues", "Artists", "Tickets" };
		// Three name rows at even indexes, with a separator view between each pair, give five
		// children.
		assertEquals(5, rows.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i % 2 == 0, rows.getChildAt(i) instanceof TextView);
			if (i % 2 == 0) {
				assertEquals(names[i / 2], ((TextView) rows.getChildAt(i)).getText().toString());
			}
		}
		// Index 2 is the second name row, Artists, whose link featured/12 sets the menu id; the
		// popup is expected to close.
		rows.getChildAt(2).performClick();
		TestData.idle();
		assertFalse(popup.isAdded());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("Artists", opened.getStringExtra("com.seedlabs.pagetitle"));
		assertEquals(12, opened.getIntExtra("com.seedlabs.current_menu_id", 0));
	}
}
