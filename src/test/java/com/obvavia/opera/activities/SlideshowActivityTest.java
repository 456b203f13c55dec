package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {

	private SlideshowActivity open(String link) {
		TestData.inlineTasks();
		Intent intent = new Intent(TestData.context(), SlideshowActivity.class)
				.putExtra("com.seedlabs.link", link).putExtra("com.seedlabs.slideshow_position", 2);
		SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class, intent)
				.setup().get();
		TestData.idle();
		return activity;
	}

	@Test
	public void showsFeedAndReturnsPosition() throws Exception {
		String rss = "", script = "";
		for (int i = 1; i <= 3; i++) {
			rss += "<item><title>S" + i + "</title><link>l" + i + "</link><enclosure url=\"i" + i
					+ "\"/></item>";
			script += ",{\"title\":\"S" + i + "\",\"link\":\"l" + i + "\",\"image\":\"i" + i + "\"}";
		}
		HttpServer server = TestData.serve("/feed", 200, null, "<rss><channel>" + rss
				+ "</channel></rss>");
		try {
			SlideshowActivity activity = open(TestData.address(server) + "/feed");
			String page = shadowOf(activity.getWebView()).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("\nslides = [" + script.substring(1)
					+ "];slideshowPosition = 2;\nfunction show("));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
			assertEquals(SlideshowActivity.RESULT_OK, shadowOf(activity).getResultCode());
			assertEquals(2, shadowOf(activity).getResultIntent()
					.getIntExtra("com.seedlabs.slideshow_position", 0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void offlineShowsNoConnectionDialog() {
		shadowOf((ConnectivityManager) TestData.context().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SlideshowActivity activity = open("http://127.0.0.1:1/feed");
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog")
				instanceof NoConnectionDialog);
		assertNull(shadowOf(activity.getWebView()).getLastLoadDataWithBaseURL());
	}

}
