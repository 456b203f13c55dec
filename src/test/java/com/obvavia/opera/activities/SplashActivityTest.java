/*
 * Robolectric tests of the start screen. Before each test the splash is created with inline tasks
 * and idled, and menu rows are added for instances 1 and 2. startMain checks that the splash
 * started MainActivity and is finishing, then builds that activity from the intent and returns its
 * menu list. The tests cover one active instance, a choice between two, and none.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obvavia.opera.R;
import com.obvavia.opera.TestData;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private ActivityController<SplashActivity> splash;

	@Before
	public void createSplash() {
		TestData.inlineTasks();
		splash = Robolectric.buildActivity(SplashActivity.class).create();
		TestData.idle();
		// Rows are added after the splash has been created and idled, the point at which the first
		// test expects the database file to exist.
		TestData.sql("INSERT INTO MenuItems (InstanceID, ParentMenuItemID, Name, SortID, Active)"
				+ " VALUES (1, 0, 'Schedule', 2, 1), (1, 0, 'Artists', 1, 1), (2, 0, 'Tours', 1, 1)");
	}

	private ListView startMain() {
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		return (ListView) Robolectric.buildActivity(MainActivity.class, next).setup().get()
				.findViewById(R.id.main_menu_list);
	}

	private String name(ListView list, int position) {
		// The adapter's items are cursor rows, so the name is read from the Name column.
		android.database.Cursor row = (android.database.Cursor) list.getItemAtPosition(position);
		return row.getString(row.getColumnIndex("Name"));
	}

	@Test
	public void firstStartPreparesTheSkinAndOpensTheHomeMenuOfTheOnlyInstance() {
		assertEquals("opera", TestData.prefs().getString("Selected_Skin", null));
		assertEquals(1, TestData.prefs().getInt("ClientEventID", 0));
		File skins = new File(TestData.context().getFilesDir(), "skins/opera");
		assertTrue(new File(skins, "back_list.png").isFile());
		assertTrue(TestData.context().getDatabasePath("opera.sqlite").isFile());

		splash.start().resume();
		ListView menu = startMain();
		assertEquals(2, menu.getCount());
		// Instance 1's rows sort by SortID, Artists (1) before Schedule (2); Tours of instance 2
		// is left out.
		assertEquals("Artists", name(menu, 0));
		assertEquals("Schedule", name(menu, 1));
	}

	@Test
	public void withTwoInstancesThePickedOneIsOpened() {
		TestData.sql("INSERT INTO Instances (_id, Name, Image, Active) VALUES (2, 'Tours', 'instance_2.png', 1)");
		splash.start().resume();
		TestData.idle();
		// The instance picker is a dialog whose content view holds the list as its first child.
		ListView instances = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, instances.getCount());
		// Row 1 is the new instance Tours, so the main menu then lists its one row.
		instances.performItemClick(instances.getChildAt(1), 1, 2);
		TestData.idle();
		ListView menu = startMain();
		assertEquals(1, menu.getCount());
		assertEquals("Tours", name(menu, 0));
	}

	@Test
	public void withNoActiveInstanceTheSplashWarnsAndEnds() {
		TestData.sql("UPDATE Instances SET Active = 0");
		splash.start().resume();
		assertEquals(TestData.context().getString(R.string.crash_toast_text),
				ShadowToast.getTextOfLatestToast());
		assertTrue(splash.get().isFinishing());
	}

}
