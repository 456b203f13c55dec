package com.obvavia.opera.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Stand-in for an ad network's ad, which this project does not include: a banner is a placeholder
 * view marked "Ad" that fades in; nothing is requested from a server.
 */
public class AdController {

	private final AdType type;
	private boolean active = true;

	public AdController(AdType type) {
		this.type = type;
	}

	public AdType getType() {
		return type;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void showBanner(Context context, ViewGroup container, boolean animate,
			Animation.AnimationListener listener) {
		if (!active) {
			return;
		}
		View banner = placeholder(context, "Ad", Color.rgb(255, 193, 7));
		container.removeAllViews();
		container.addView(banner, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(animate ? 300 : 0);
		fadeIn.setAnimationListener(listener);
		banner.startAnimation(fadeIn);
	}

	/**
	 * Banners have no interstitial.
	 */
	public View getInterstitial(Context context) {
		return null;
	}

	protected View placeholder(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		return view;
	}

}
