package com.obvavia.opera.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for an ad network's full-screen ad: a placeholder view marked "Ad - tap to close".
 */
public class InterstitialAd extends AdController {

	public InterstitialAd() {
		super(AdType.INTERSTITIAL);
	}

	@Override
	public View getInterstitial(Context context) {
		return placeholder(context, "Ad - tap to close", Color.rgb(129, 212, 250));
	}

}
