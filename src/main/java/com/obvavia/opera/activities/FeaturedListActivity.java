/*
 * Runs a list screen that shows a featured-items fragment, with an optional sliding side menu, a
 * news ticker and ads. onCreate builds the chrome and reads the current menu id and event id from
 * intent extras and preferences. onResume requests ads and starts a TickerTask, whose completion
 * reloads ticker stories from the content provider into the TickerView. featureSelected routes a
 * tapped item either to a content launcher, to startDetailActivity (which assembles projections
 * and a where clause into a DataDetailActivity intent) or to the Dispatcher. menuId must be read
 * before setupSlidingMenu runs, since the menu fragment is built with it.
 */
package com.obvavia.opera.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.opera.R;
import com.obvavia.opera.ads.AdController;
import com.obvavia.opera.ads.AdManager;
import com.obvavia.opera.ads.AdType;
import com.obvavia.opera.ads.InterstitialAd;
import com.obvavia.opera.content.ContentLauncher;
import com.obvavia.opera.enums.AdPlacement;
import com.obvavia.opera.enums.AppSetting;
import com.obvavia.opera.enums.EventOption;
import com.obvavia.opera.enums.FeatureToggle;
import com.obvavia.opera.enums.ItemFeature;
import com.obvavia.opera.enums.ParentType;
import com.obvavia.opera.fragments.FeaturedListFragment;
import com.obvavia.opera.fragments.SlidingMenuFragment;
import com.obvavia.opera.fragments.dialogs.InterstitialDialogFragment;
import com.obvavia.opera.models.AppModel;
import com.obvavia.opera.models.Feed;
import com.obvavia.opera.models.Story;
import com.obvavia.opera.tasks.BaseAsyncTask;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.ColorUtils;
import com.obvavia.opera.util.Dispatcher;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.ProjectionUtils;
import com.obvavia.opera.util.StringUtils;
import com.obvavia.opera.util.TickerView;
import com.obvavia.opera.views.ItemTag;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Vector;

/**
 * Acts as its own AdManager.AdListener, so AdManager calls back into showAd with the controller it
 * obtained.
 */
public class FeaturedListActivity extends BaseFragmentActivity implements
		AdManager.AdListener {

	/**
	 * Stays null unless the MenuType preference is 2; the back and home handlers check for null to
	 * tell whether a side menu exists.
	 */
	private SlidingMenu mSlidingMenu;
	/**
	 * Current event id from AppModel; -1 means there is no event, which turns off ticker loading.
	 */
	private long mEventId;
	private int menuId;
	/**
	 * Read from the default shared preferences and used only to pick the test ticker feed URL.
	 */
	private boolean testMode;
	protected FeaturedListFragment listFragment;
	/**
	 * Inflated from its ViewStub only on the first-menu screen when the ticker is enabled and has
	 * a URL; null on every other screen.
	 */
	protected View tickerContainer;

	protected TickerTask tickerTask;
	protected TickerView tickerView;

	/**
	 * Held between showAd and onPause so the active ad can be deactivated when the screen leaves
	 * the foreground.
	 */
	private AdController adController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate and are used unguarded throughout, so the
		// launching intent must carry them.
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.featured_list);

		Resources res = getResources();

		View lv = findViewById(R.id.layout_root);
		// getFileRootPath returns a format string whose placeholder takes a file name, here giving
		// the path of the list background image.
		BitmapDrawable bg = new BitmapDrawable(res, String.format(getFileRootPath(),
				"back_list.png"));
		lv.setBackgroundDrawable(bg);
		instantiateBackground(lv);

		boolean isChild = extras.getBoolean(
				"com.seedlabs.is_child_app", false);
		instantiateLogoCover(isChild);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getFileRootPath(),
						"back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// With HideTitles on, the title is hidden entirely instead of being set and coloured.
		if (!AppPreferences.isEnabled(AppSetting.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColor(getAppPreferences().getString(
							"TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		setSupportProgressBarIndeterminateVisibility(true);
		listFragment = (FeaturedListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.list_fragment);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		testMode = pref.getBoolean("test_mode",
				false);

		// Cleared here so that the first onResume after creation counts as a fresh start and may
		// show an interstitial; onResume sets it back to true.
		resumed = false;

		menuId = extras.getInt("com.seedlabs.current_menu_id");

		mEventId = AppModel.getCurrentEventId(getAppPreferences());

		// MenuType 2 selects the sliding side menu; any other value, or a missing key (default 1),
		// leaves mSlidingMenu null.
		if (getAppPreferences().getInt(
				"MenuType", 1) == 2) {

			setupSlidingMenu();

			// Opens the menu once on the very first run and persists the flag, so later launches
			// start closed; the title shows the event name while the menu is open.
			if (getAppPreferences().getBoolean(
					"isFirstTimeRunning", true)) {
				mSlidingMenu.showMenu(true);
				getAppPreferences().edit().putBoolean("isFirstTimeRunning",
						false).commit();
				getSupportActionBar().setTitle(
						getAppPreferences().getString(
								"EventName",
								getResources().getString(
										R.string.app_name)));
			}
		}

		boolean tickerEnabled = AppPreferences.isEnabled(AppSetting.TickerEnabled);

		// The ticker exists only on the screen whose menu id equals FirstMenuItemID, and only when
		// the ticker setting is on and TickerUrl is non-empty.
		if (getAppPreferences().getInt(
				"FirstMenuItemID", 0) == menuId
				&& tickerEnabled
				&& !StringUtils.isNullOrEmpty(getAppPreferences().getString(
						"TickerUrl", ""))) {
			ViewStub tickerStub = (ViewStub) findViewById(R.id.ticker_container);
			tickerContainer = tickerStub.inflate();
			tickerContainer.setBackgroundDrawable(new BitmapDrawable(res,
					String.format(getFileRootPath(), "back_ticker.png")));
			tickerView = new TickerView(this, tickerContainer,
					ColorUtils.parseColor(getAppPreferences()
							.getString("TickerTextColor",
									"FF40FF00"))
			);
			// Shows whatever stories are already stored for the event right away; onResume later
			// refreshes them through TickerTask.
			if (getEventId() != -1) {
				loadTicker();
			}
		}

	}

	/**
	 * Builds the side menu, wires its open and close events to swap the action bar title between
	 * the event name and the page title, and installs a SlidingMenuFragment for the current menu
	 * id.
	 */
	protected void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);

		mSlidingMenu.attachToActivity(this, 1);
		mSlidingMenu.setMenu(R.layout.sliding_menu_fragment);
		mSlidingMenu
				.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {
						getSupportActionBar().setTitle(
								getAppPreferences().getString(
										"EventName",
										getResources()
												.getString(
														R.string.app_name)));
					}
				});
		// Reads the page title from getIntent at close time, so a title delivered through
		// onNewIntent is the one restored.
		mSlidingMenu
				.setOnCloseListener(new SlidingMenu.OnCloseListener() {
					@Override
					public void onClose() {
						getSupportActionBar().setTitle(
								getIntent().getExtras().getString(
										"com.seedlabs.pagetitle"));
					}
				});

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.sliding_menu, new SlidingMenuFragment(menuId))
				.commit();
	}

	/**
	 * Replaces the stored intent so later getIntent calls, such as the menu close listener, see
	 * the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Empty hook that subclasses can override to react to a new intent.
	 */
	protected void handleIntent(Intent intent) {

	}

	/**
	 * Starts true, but onCreate sets it false before the first onResume; only that first resume
	 * can request an interstitial.
	 */
	private boolean resumed = true;

	@Override
	public void onResume() {
		super.onResume();

		// Ads and the ticker refresh apply only to the screen of FirstMenuItemID. This matches the
		// condition that inflated the ticker in onCreate.
		if (getAppPreferences().getInt("FirstMenuItemID", 0) == getCurrentMenuId()) {
			boolean interstitialsOn = !resumed
					&& AppPreferences.isEnabledFor(
							"InterstitialsEnabledFor",
							AdPlacement.ListPages);
			boolean adsOn = AppPreferences.isEnabledFor(
					"AdsEnabledFor", AdPlacement.ListPages);
			// Example: on the first resume with both settings on, type is ANY; on later resumes
			// interstitialsOn is false, so type becomes BANNER_BOTTOM if banners are on, or stays
			// null and no ad is requested.
			AdType type = null;
			if (interstitialsOn && adsOn) {
				type = AdType.ANY;
			} else if (interstitialsOn) {
				type = AdType.INTERSTITIAL;
			} else if (adsOn) {
				type = AdType.BANNER_BOTTOM;
			}
			if (type != null)
				AdManager.requestAd(this, getAppPreferences(), this, type);

			if (AppPreferences.isEnabled(AppSetting.TickerEnabled)
					&& !StringUtils.isNullOrEmpty(getAppPreferences().getString(
							"TickerUrl", ""))) {
				// A new task is created on each resume because an AsyncTask instance can be
				// executed only once.
				tickerTask = new TickerTask();
				tickerTask.execute(getTickerFeeds());
			}
		}
		resumed = true;
	}

	@Override
	public void onPause() {
		// Deactivates and forgets the current ad, so a fresh one is requested on the next
		// onResume.
		if (adController != null) {
			adController.setActive(false);
			adController = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels the last ticker task with interruption so its completion does not reach a
		// destroyed activity.
		if (tickerTask != null) {
			tickerTask.cancel(true);
		}
		NetworkUtils.release(getContentRoot());
		// Passing null detaches the background set up in onCreate.
		instantiateBackground(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Home toggles the side menu only at the root of the task or at top level; on deeper
			// screens it closes this activity.
			if (mSlidingMenu != null && (isTaskRoot() || isTopLevel())) {
				mSlidingMenu.toggle(true);
			} else {
				finish();
			}
		} else if (item.getItemId() == R.id.search_action_item) {
			onSearchRequested();
		} else {
			// Returning false lets other handlers process menu items not matched here.
			return false;
		}

		return true;
	}

	/**
	 * AdManager calls this with the ad it picked; a null controller leaves the screen unchanged.
	 */
	@Override
	public void showAd(Context context, final AdController controller) {
		if (controller != null) {
			adController = controller;
			switch (controller.getType()) {
			case BANNER_BOTTOM:
				final ViewGroup adContainer = (ViewGroup) this
						.findViewById(R.id.banner_ad_container);
				// Layouts without a banner container show no banner, and the shown callback is
				// then never made.
				if (adContainer != null) {
					controller.showBanner(context, adContainer, true,
							new Animation.AnimationListener() {

								@Override
								public void onAnimationEnd(Animation animation) {
									// The banner is reported as shown only after its entry
									// animation finishes.
									AdManager.onBannerShown(controller, getAppPreferences());

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationStart(Animation animation) {

								}
							});
				}
				break;
			case INTERSTITIAL:
				// The dialog is built and reported only when the controller actually supplies an
				// interstitial.
				if (controller.getInterstitial(context) != null) {
					InterstitialDialogFragment frag = InterstitialDialogFragment
							.newInstance((InterstitialAd) adController);
					frag.show(this.getSupportFragmentManager(), "interstitial");
					AdManager.onInterstitialShown(controller, frag, getAppPreferences());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Click handler for a featured item; the view's tag carries the item's type, id, title and
	 * link.
	 */
	public void featureSelected(View view) {
		final ItemTag tag = (ItemTag) view.getTag();
		int detailType = -1;
		int listNumber = -1;

		// The link holds the list number for generic lists
		try {
			// A non-numeric link, such as a URL, leaves listNumber at -1.
			listNumber = Integer.parseInt(tag.link);
		} catch (NumberFormatException ex) {

		}

		// Only types 2, 3, 6 and 20 get a detail type; every other type keeps -1 and is handled by
		// the branches below.
		switch (tag.type) {
		case 2:
			detailType = 2;
			break;
		case 3:
			detailType = 3;
			break;
		case 6:
			detailType = 6;
			break;
		case 20:
			detailType = 20;
			break;
		default:
			break;
		}

		// A link containing "content:" takes priority over the item type and goes to
		// ContentLauncher.
		if (tag.link.contains("content:")) {
			ContentLauncher.launch(this, this,
					getAppPreferences(), getSupportFragmentManager(), tag.title, tag.link);
		} else {
			// Example: an item of type 3 whose link is "abc" fails the parse, gets detailType 3
			// and opens its detail screen with listNumber -1; an item of an unlisted type with a
			// text link falls through to the Dispatcher.
			if (tag.type == ParentType.List.getValue() && listNumber != -1) {
				startDetailActivity(getAppPreferences(), tag.title,
						tag.type, tag.id, listNumber);
			} else if (detailType != -1) {
				startDetailActivity(getAppPreferences(), tag.title,
						tag.type, tag.id,
						listNumber);
			} else {
				Dispatcher.dispatch(this, getAppPreferences(),
						getSupportFragmentManager(), tag.type, tag.id,
						tag.title, tag.link);
			}
		}

	}

	/**
	 * Builds a DataDetailActivity intent for one record: base projections come from resource
	 * arrays per detail type, optional feature columns are appended, and a where clause selects
	 * the record by id. Returns false without starting anything for an unknown type, or for type
	 * 80 without a list number.
	 */
	public boolean startDetailActivity(AppPreferences prefs, String pageTitle,
			int detailType, long id, int listNumber) {
		Intent intent = new Intent();
		Resources res = getResources();
		String packageName = getPackageName();
		// Starts null and grows by one concat per enabled feature; with no feature enabled it is
		// still null when passed to concat below.
		String[] features = null;

		ParentType param = ParentType.fromValue(detailType);

		// Each flag is looked up for this parent type and list number, so generic lists can enable
		// features per list.
		Boolean fave = AppPreferences.isToggleEnabled(param,
				listNumber, FeatureToggle.FavoritesEnabled);
		Boolean notes = AppPreferences.isItemFeatureEnabled(param,
				listNumber, ItemFeature.UseNotes);
		Boolean itemsInfo = AppPreferences.isEventOptionEnabled(param,
				listNumber, EventOption.UseItemInfo);
		Boolean maps = AppPreferences.isItemFeatureEnabled(param,
				listNumber, ItemFeature.ShowOnMap);
		Boolean ratings = AppPreferences.isToggleEnabled(param,
				listNumber, FeatureToggle.RatingsEnabled);
		Boolean votes = AppPreferences.isToggleEnabled(param, listNumber,
				FeatureToggle.VotesEnabled);
		Boolean totalFaves = AppPreferences.isToggleEnabled(param,
				listNumber, FeatureToggle.TotalFavoritesEnabled);
		Boolean totalVotes = AppPreferences.isToggleEnabled(param, listNumber,
				FeatureToggle.TotalVotesEnabled);
		Boolean avgRating = AppPreferences.isToggleEnabled(param,
				listNumber, FeatureToggle.AvgRatingEnabled);

		if (fave) {
			features = ProjectionUtils.concat(features, new String[] {
					"IFNULL(UserData.Favorite > 0, 0) AS Favorite" });
		}

		if (notes) {
			features = ProjectionUtils.concat(features, new String[] {
					"Notes.Note AS Notes" });
		}

		if (maps) {
			features = ProjectionUtils.concat(features, new String[] {
					"MapAnnotations.Name AS MapLocation",
					"Maps.FileName AS MapName" });
		}

		if (votes) {
			features = ProjectionUtils.concat(features, new String[] {
					"IFNULL(UserData.Vote > 0, 0) AS Vote" });
		}

		if (ratings) {
			features = ProjectionUtils.concat(features, new String[] {
					"IFNULL(UserData.Rating, 0) AS Rating" });
		}

		// Any one of the three totals flags adds all five UserDataTotals columns.
		if (totalFaves || avgRating || totalVotes) {
			features = ProjectionUtils.concat(
					features,
					new String[] {
							"UserDataTotals.ParentID AS ParentID",
							"UserDataTotals.ParentType AS ParentType",
							"UserDataTotals.TotalFavorites AS TotalFavorites",
							"UserDataTotals.TotalVotes AS TotalVotes",
							"UserDataTotals.AverageRating AS AverageRating" });
		}

		// Only the main projection gets the feature columns; the list projection stays plain
		// except in the event-with-item-info case.
		switch (detailType) {
		// Event
		case 2:
			if (itemsInfo) {
				intent.putExtra("com.seedlabs.projection", ProjectionUtils
						.concat(res
								.getStringArray(R.array.event_w_item_info_projection),
								features));
				intent.putExtra("com.seedlabs.data_list_projection", ProjectionUtils
						.concat(res
								.getStringArray(R.array.events_w_item_info_projection),
								features));
				intent.putExtra("com.seedlabs.data_uri",
						res.getString(R.string.event_w_item_info_uri));
			} else {
				intent.putExtra("com.seedlabs.projection", ProjectionUtils.concat(
						res.getStringArray(R.array.event_projection), features));
				intent.putExtra("com.seedlabs.data_list_projection",
						res.getStringArray(R.array.events_projection));
				intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.event_uri));
			}
			// id is a long, so the clause is plain numeric text, for example "Events._id = 42".
			intent.putExtra("com.seedlabs.where",
					"Events._id = " + id);
			break;
		case 3:
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.item_uri));
			intent.putExtra("com.seedlabs.projection", ProjectionUtils.concat(
					res.getStringArray(R.array.item_projection),
					features));
			intent.putExtra("com.seedlabs.data_list_projection",
					res.getStringArray(R.array.items_projection));
			intent.putExtra("com.seedlabs.where",
					"Items._id = " + id);
			break;
		case 6:
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.vendor_uri));
			intent.putExtra("com.seedlabs.projection", ProjectionUtils.concat(
					res.getStringArray(R.array.vendor_projection),
					features));
			intent.putExtra("com.seedlabs.data_list_projection",
					res.getStringArray(R.array.vendors_projection));
			intent.putExtra("com.seedlabs.where", "Vendors._id = " + id);
			break;
		case 20:
			intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.sponsor_uri));
			intent.putExtra("com.seedlabs.projection", ProjectionUtils.concat(
					res.getStringArray(R.array.sponsor_projection),
					features));
			intent.putExtra("com.seedlabs.data_list_projection",
					res.getStringArray(R.array.sponsors_projection));
			intent.putExtra("com.seedlabs.where", "Sponsors._id = " + id);
			break;
		case 80:
			// Generic list details need the list number; -1 is the value left when the link did
			// not parse.
			if (listNumber == -1) {
				Log.e("Dispatch",
						"Unable to launch list detail activity: listNumber not specified correctly");
				return false;
			} else {
				intent.putExtra("com.seedlabs.data_uri",
						res.getString(R.string.generic_list_item_uri));
				intent.putExtra("com.seedlabs.projection", ProjectionUtils.concat(
						res.getStringArray(R.array.generic_list_item_projection),
						features));
				intent.putExtra("com.seedlabs.data_list_projection",
						res.getStringArray(R.array.generic_list_projection));
				intent.putExtra("com.seedlabs.where",
						"Lists._id = " + id);
			}
			break;
		default:
			Log.e("Dispatch", "The list number for this URI is invalid.");
			return false;
		}
		// The activity class name comes from a format string, so the same detail activity name can
		// resolve under the app's package layout.
		intent.setClassName(packageName, String.format(getActivityClassFormat(),
				"DataDetailActivity"));
		intent.putExtra("com.seedlabs.id", id);
		intent.putExtra("com.seedlabs.detail_type", detailType);
		intent.putExtra("com.seedlabs.pagetitle", pageTitle);
		intent.putExtra("com.seedlabs.detail_fragment_layout",
				R.layout.data_detail_fragment);
		// Started as a new task, as the flag requires.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		return true;
	}

	/**
	 * With a sliding menu, back at top level only opens the menu and never leaves; at the task
	 * root it opens a closed menu first and falls back to the default only once the menu is
	 * showing.
	 */
	@Override
	public void onBackPressed() {
		if (getAppPreferences().getInt(
				"MenuType", 1) == 2
				&& mSlidingMenu != null) {
			if (isTopLevel()) {
				if (!mSlidingMenu.isShown())
					mSlidingMenu.showMenu(true);
			} else if (isTaskRoot() && !mSlidingMenu.isShown()) {
				mSlidingMenu.showMenu(true);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds the single feed that TickerTask fetches, from the TickerUrl preference.
	 */
	protected Feed[] getTickerFeeds() {
		String baseUrl = getAppPreferences().getString(
				"TickerUrl", "");
		String url;
		if (testMode) {
			// In test mode every ".xml" in the URL becomes "-test.xml", for example "news.xml"
			// becomes "news-test.xml"; a URL without ".xml" is left unchanged.
			url = baseUrl.replace(".xml", "-test.xml");
		} else {
			url = baseUrl;
		}
		return new Feed[] { new Feed(25261L,
				"Ticker Feed", url, 2001, false, "") };
	}

	/**
	 * Reads the stored ticker stories for the current event and pushes them into the TickerView,
	 * starting it the first time and updating it afterwards.
	 */
	protected void loadTicker() {
		Vector<Story> stories = new Vector<Story>();
		Story story;
		Resources res = getResources();

		// The ticker URI format is filled with the package name and the event id, so only stories
		// of the current event are returned.
		Cursor c = getContentResolver().query(
				Uri.parse(String.format(res.getString(R.string.ticker_uri),
						getPackageName(), getEventId())),
				res.getStringArray(R.array.ticker_projection), null, null, null);
		if (c.moveToFirst()) {
			do {
				story = new Story();
				story.setTitle(c.getString(c
						.getColumnIndex("Title")));
				story.setLink(c.getString(c
						.getColumnIndex("Link")));

				stories.add(story);
			} while (c.moveToNext());
		}
		c.close();

		// Relies on tickerView, which is created only on the ticker screen in onCreate.
		if (!tickerView.isRunning()) {
			tickerView.start(stories);
		} else {
			tickerView.update(stories);
		}
	}

	/**
	 * Boxed return; callers compare it with -1 after unboxing.
	 */
	public Long getEventId() {
		return mEventId;
	}

	public int getCurrentMenuId() {
		return menuId;
	}

	/**
	 * Fetches ticker feeds in the background through BaseAsyncTask and then reloads the ticker on
	 * the UI thread.
	 */
	protected class TickerTask extends BaseAsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			refreshTicker((Boolean) result);
		}

		/**
		 * The fetched flag is not consulted; stories are always reloaded from the provider when an
		 * event is set.
		 */
		protected void refreshTicker(Boolean getNewData) {
			if (getEventId() != -1) {
				loadTicker();
			}
		}
	}
}
