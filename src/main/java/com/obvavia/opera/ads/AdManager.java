package com.obvavia.opera.ads;

import android.content.Context;
import android.util.Log;

import com.obvavia.opera.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.opera.util.AppPreferences;

/**
 * Stand-in for the ad service, which this project does not include: a request is answered at once
 * with a placeholder ad, and shown ads are only logged.
 */
public class AdManager {

	private static final String TAG = "AdManager";

	public interface AdListener {
		void showAd(Context context, AdController controller);
	}

	/**
	 * ANY is answered with an interstitial.
	 */
	public static void requestAd(Context context, AppPreferences preferences,
			AdListener listener, AdType type) {
		listener.showAd(context, type == AdType.BANNER_BOTTOM ? new AdController(type)
				: new InterstitialAd());
	}

	public static void onBannerShown(AdController controller, AppPreferences preferences) {
		Log.i(TAG, "banner shown");
	}

	public static void onInterstitialShown(AdController controller,
			InterstitialDialogFragment fragment, AppPreferences preferences) {
		Log.i(TAG, "interstitial shown");
	}

}
