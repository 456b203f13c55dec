/*
 * Robolectric tests of the slideshow screen. open() starts it with inline tasks on a feed link and
 * idles so the feed is fetched and the page built. page() returns the HTML last loaded into its
 * web view. One test checks the slides the feed becomes and the position reported through the
 * JavaScript bridge. It also checks that the position survives recreation and is returned on back;
 * the other test checks the offline path.
 */
package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.obvavia.opera.TestData;
import com.obvavia.opera.fragments.dialogs.NoConnectionDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {

	private ActivityController<SlideshowActivity> open(String link) {
		TestData.inlineTasks();
		Intent intent = new Intent(TestData.context(), SlideshowActivity.class)
				.putExtra("com.seedlabs.link", link);
		ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(
				SlideshowActivity.class, intent).setup();
		TestData.idle();
		return controller;
	}

	private static String page(SlideshowActivity activity) {
		return shadowOf(activity.getWebView()).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsFeedFollowsSlidesAndReturnsPosition() throws Exception {
		// The three items cover an enclosure image, a media:content image and no image; the slide
		// without one is expected to have no image key.
		HttpServer server = TestData.serve("/feed", 200, null,
				"<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
						+ "<item><title>S1</title><link>l1</link><enclosure url=\"i1\"/></item>"
						+ "<item><title>S2</title><link>l2</link><media:content url=\"i2\"/></item>"
						+ "<item><title>S3</title><link>l3</link></item></channel></rss>");
		try {
			ActivityController<SlideshowActivity> controller = open(TestData.address(server)
					+ "/feed");
			SlideshowActivity activity = controller.get();
			String page = page(activity);
			// The page itself is the failure message, so a mismatch prints what was loaded.
			assertTrue(page, page.contains("\nslides = [{\"title\":\"S1\",\"link\":\"l1\",\"image\":"
					+ "\"i1\"},{\"title\":\"S2\",\"link\":\"l2\",\"image\":\"i2\"},{\"title\":\"S3\","
					+ "\"link\":\"l3\"}];slideshowPosition = 0;\n"));
			assertTrue(page.contains("androidSlideshow.setPosition(slideshowPosition);"));
			// two taps: the page's show() reports each slide through the bridge
			SlideshowActivity.SlideshowBridge bridge = (SlideshowActivity.SlideshowBridge) shadowOf(
					activity.getWebView()).getJavascriptInterface("androidSlideshow");
			bridge.setPosition(1);
			bridge.setPosition(2);
			// After recreation the page is expected to start at the last reported position, 2.
			activity = controller.recreate().get();
			TestData.idle();
			assertTrue(page(activity).contains("slideshowPosition = 2;"));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
			// Back finishes with RESULT_OK and returns the same position 2 in the result extra.
			assertEquals(SlideshowActivity.RESULT_OK, shadowOf(activity).getResultCode());
			assertEquals(2, shadowOf(activity).getResultIntent()
					.getIntExtra("com.seedlabs.slideshow_position", 0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void offlineShowsNoConnectionDialogWhoseOkCloses() {
		// A null active network makes the screen offline: no page should load, and a
		// NoConnectionDialog should be shown under the tag "dialog".
		shadowOf((ConnectivityManager) TestData.context().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SlideshowActivity activity = open("http://127.0.0.1:1/feed").get();
		NoConnectionDialog dialog = (NoConnectionDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		assertNull(shadowOf(activity.getWebView()).getLastLoadDataWithBaseURL());
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestData.idle();
		assertTrue(activity.isFinishing());
	}

}
