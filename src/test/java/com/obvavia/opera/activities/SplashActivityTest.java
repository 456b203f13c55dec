package com.obvavia.opera.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void splashOpensMain() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("com.obvavia.opera.activities.MainActivity", next.getComponent().getClassName());
	}
}
