/*
 * Turns a menu item's link into an action. Any link other than a "content:" link goes to the
 * browser. A content link is split into a screen name and a value. Featured, slideshow and share
 * each start an activity with extras. Submenu and connect show a dialog on the given
 * FragmentManager.
 */
package com.obvavia.opera.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.opera.activities.FeaturedListActivity;
import com.obvavia.opera.activities.SlideshowActivity;
import com.obvavia.opera.activities.SocialShareActivity;
import com.obvavia.opera.fragments.dialogs.SocialConnectDialogFragment;
import com.obvavia.opera.fragments.dialogs.SubmenuPopupFragment;
import com.obvavia.opera.util.AppPreferences;

/**
 * Opens the screen a link names. Links read "content:<screen>/<value>":
 * content:featured/<menu id>, content:submenu/<menu id>, content:slideshow/<feed address>,
 * content:share/<address>, content:connect/<0|1|2> (Facebook, Twitter, GroupMe); any other link
 * is a web address for the browser.
 */
public class ContentLauncher {

	public static void launchMenuItem(Activity activity, Context context,
			AppPreferences preferences, FragmentManager fragmentManager, String name,
			String custom) {
		// Menu items take the same path as any other link; the item name serves as the title.
		launch(activity, context, preferences, fragmentManager, name, custom);
	}

	public static void launch(Activity activity, Context context,
			AppPreferences preferences, FragmentManager fragmentManager, String title,
			String link) {
		// A null link is logged and does nothing.
		if (link == null) {
			Log.w("ContentLauncher", "No link for " + title);
			return;
		}
		if (!link.startsWith("content:")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			return;
		}
		// "content:featured/12" gives screen "featured" and value "12"; "content:share" has no
		// slash and gives value "".
		String target = link.substring("content:".length());
		int slash = target.indexOf('/');
		String screen = slash == -1 ? target : target.substring(0, slash);
		String value = slash == -1 ? "" : target.substring(slash + 1);
		Intent intent;
		if (screen.equals("featured")) {
			intent = new Intent(context, FeaturedListActivity.class);
			intent.putExtra("com.seedlabs.pagetitle", title);
			// parseInt throws NumberFormatException when the value is empty or not a number, and
			// nothing here catches it.
			intent.putExtra("com.seedlabs.current_menu_id", Integer.parseInt(value));
			intent.putExtra("com.seedlabs.is_child_app", false);
		} else if (screen.equals("submenu")) {
			// Dialog screens return here because no activity is started.
			new SubmenuPopupFragment(context, preferences, fragmentManager,
					Integer.parseInt(value)).show(fragmentManager, "submenu");
			return;
		} else if (screen.equals("connect")) {
			SocialConnectDialogFragment.newInstance(Integer.parseInt(value)).show(
					fragmentManager, "connect");
			return;
		} else if (screen.equals("slideshow")) {
			intent = new Intent(context, SlideshowActivity.class);
			intent.putExtra("com.seedlabs.link", value);
		} else if (screen.equals("share")) {
			intent = new Intent(context, SocialShareActivity.class);
			intent.putExtra("com.seedlabs.message", title);
			intent.putExtra("com.seedlabs.link", value);
		} else {
			Log.w("ContentLauncher", "Unknown screen in " + link);
			return;
		}
		activity.startActivity(intent);
	}

}
