package com.obvavia.opera.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.obvavia.opera.EventApplication;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StorageUtils;

/**
 * Base of the app's screens: the skin's settings and image paths, the screen's root and
 * background views, and an action bar that can colour its title.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	private String screenName;
	private View rootView;
	private View background;
	private TitleColorActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (screenName != null) {
			setTitle(screenName);
		}
	}

	/**
	 * The screen's title; call it before onCreate.
	 */
	protected void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public AppPreferences getSettings() {
		return AppPreferences.getPreferences(this, EventApplication.getSkin());
	}

	public AppPreferences getAppPreferences() {
		return getSettings();
	}

	protected void setRootView(View rootView) {
		this.rootView = rootView;
	}

	protected View getRootView() {
		return rootView;
	}

	protected View getContentRoot() {
		return findViewById(android.R.id.content);
	}

	/**
	 * A path of the skin's folder, with %1$s for the file name.
	 */
	protected String getSkinPathFormat() {
		return StorageUtils.getDirectory(this, "skins", false).getPath() + "/"
				+ AppPreferences.getSkinName(this) + "/%1$s";
	}

	protected String getFileRootPath() {
		return getSkinPathFormat();
	}

	/**
	 * Keeps the view whose background is the skin image; null releases the one kept before.
	 */
	protected void instantiateBackground(View view) {
		if (view == null) {
			NetworkUtils.release(background);
		}
		background = view;
	}

	/**
	 * A child app's screens hide the guide's logo.
	 */
	protected void instantiateLogoCover(boolean isChild) {
		getSupportActionBar().setDisplayShowHomeEnabled(!isChild);
	}

	protected String getActivityClassFormat() {
		return getPackageName() + ".activities.%1$s";
	}

	/**
	 * A screen that a menu item opened.
	 */
	protected boolean isTopLevel() {
		return getIntent().getIntExtra("com.seedlabs.current_menu_id", 0) != 0;
	}

	@Override
	public TitleColorActionBar getSupportActionBar() {
		if (actionBar == null) {
			actionBar = new TitleColorActionBar(this);
		}
		return actionBar;
	}

	/**
	 * The native action bar, with a title colour.
	 */
	public static class TitleColorActionBar extends ActionBarWrapper {

		private Integer titleColor;

		public TitleColorActionBar(Activity activity) {
			super(activity);
		}

		public void setTitleTextColor(int color) {
			titleColor = color;
			setTitle(getTitle());
		}

		@Override
		public void setTitle(CharSequence title) {
			if (titleColor != null && title != null) {
				SpannableString coloured = new SpannableString(title.toString());
				coloured.setSpan(new ForegroundColorSpan(titleColor), 0, coloured.length(), 0);
				title = coloured;
			}
			super.setTitle(title);
		}
	}

}
