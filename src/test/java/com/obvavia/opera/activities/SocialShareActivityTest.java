/*
 * Robolectric tests of the share screen. create() runs only onCreate, with the message "Hello" and
 * the given link. assertChooser pops the next started intent and expects a chooser wrapping the
 * share text, with the activity finishing. With a link, the chooser appears only after idling lets
 * a task finish, and the text is the message, a dash and the link. Without a link, the chooser
 * appears at once with the message alone.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvavia.opera.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialShareActivityTest {

	private SocialShareActivity create(String link) {
		TestData.inlineTasks();
		Intent intent = new Intent(TestData.context(), SocialShareActivity.class)
				.putExtra("com.seedlabs.message", "Hello").putExtra("com.seedlabs.link", link);
		return Robolectric.buildActivity(SocialShareActivity.class, intent).create().get();
	}

	private void assertChooser(SocialShareActivity activity, String text) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharesMessageAndLinkAfterTask() {
		SocialShareActivity activity = create("http://x.org/a");
		assertNull(shadowOf(activity).getNextStartedActivity());
		TestData.idle();
		assertChooser(activity, "Hello - http://x.org/a");
	}

	@Test
	public void sharesMessageAtOnceWithoutLink() {
		assertChooser(create(null), "Hello");
	}

}
