/*
 * Shows a slideshow in a WebView by filling a local slideshow.html template with a loaded feed
 * script and the slide to start on, then loading it from the slideshow directory. The slide
 * position comes from the intent, is overridden by saved state, and is then kept current by the
 * page through a JavaScript bridge. Each resume with a connection starts a fresh
 * SlideshowLoadTask, whose result builds the page and dismisses the loading dialog. On Back the
 * current position is handed back as the activity result.
 */
package com.obvavia.opera.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.opera.R;
import com.obvavia.opera.fragments.dialogs.NoConnectionDialog;
import com.obvavia.opera.models.Feed;
import com.obvavia.opera.tasks.FeedLoadTask;
import com.obvavia.opera.util.ColorUtils;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StorageUtils;
import com.obvavia.opera.util.StringUtils;
import com.obvavia.opera.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SlideshowActivity extends BaseFragmentActivity {

	private SeedWebView webView;

	private FrameLayout browserLayout;

	private ProgressDialog progressDialog;

	private boolean useDescription;

	private int position;

	private File slideshowDir;

	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setScreenName("Slideshow");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slideshow);

		Bundle extras = getIntent().getExtras();
		// The link is the feed address fetched on every resume; getExtras() is used without a null
		// check, so this activity expects to be started with extras.
		link = extras.getString("com.seedlabs.link");
		useDescription = extras.getBoolean("com.seedlabs.use_desc", false);
		position = extras.getInt("com.seedlabs.slideshow_position", 0);

		if (savedInstanceState != null) {
			// Saved state wins over the intent extra, so a recreated activity reopens on the slide
			// last reported by the page rather than the one it was launched with.
			position = savedInstanceState.getInt("currentPosition", position);
		}

		View root = findViewById(R.id.slideshow_layout_root);
		setRootView(root);

		slideshowDir = StorageUtils.getDirectory(this, "slideshow", true, false);

		browserLayout = (FrameLayout) findViewById(R.id.slideshow_browser);

		webView = new SeedWebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(0);
		webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
		// The page reaches SlideshowBridge under the name "androidSlideshow"; it needs JavaScript
		// enabled on the line above to call it.
		webView.addJavascriptInterface(new SlideshowBridge(),
				"androidSlideshow");

		browserLayout.addView(webView);

		browserLayout.setVisibility(View.VISIBLE);

		// Indeterminate and cancelable; cancelling it runs cancelListener, which closes the
		// activity.
		progressDialog = ProgressDialog.show(this, "", "Loading...", true,
				true);

		progressDialog.setOnCancelListener(cancelListener);

	}

	@Override
	public void onResume() {

		super.onResume();

		if (NetworkUtils.isConnected(this)) {
			// Only the link matters here; the -1 ids and "name" just fill the Feed constructor for
			// the load task.
			Feed feed = new Feed(-1, "name", link, -1);
			FeedLoadTask task = createLoadTask();
			task.execute(feed);
		} else {

			// Without a connection no task is started, so the loading dialog stays up until the
			// user cancels it.
			NoConnectionDialog.newInstance().show(
					getSupportFragmentManager(), "dialog");

		}

	}

	@Override
	protected void onDestroy() {

		if (browserLayout != null) {
			// The WebView is detached from its parent before destroy(), and the field is nulled so
			// onLowMemory skips it afterwards.
			browserLayout.removeAllViews();
		}

		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		NetworkUtils.release(getRootView());
		setRootView(null);

		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bHandled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike Back in onKeyDown, Home finishes without setting a result, so the caller gets
			// no position back.
			finish();
			bHandled = true;
			break;
		}

		return bHandled;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPosition", position);
	}

	final class SlideshowBridge {

		SlideshowBridge() {
		}

		/**
		 * The page's show() reports the slide it shows, so that Back and a restore keep it.
		 */
		@JavascriptInterface
		public void setPosition(int position) {
			// The page calls this from JavaScript; the value is read by onSaveInstanceState, by
			// onKeyDown on Back and by the next page build.
			SlideshowActivity.this.position = position;
		}

	}

	/**
	 * A hook so a subclass can supply its own FeedLoadTask; the getters below let such a task
	 * reach this activity's dialog, directory and WebView.
	 */
	protected FeedLoadTask createLoadTask() {
		return new SlideshowLoadTask();
	}

	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	protected File getSlideshowDir() {
		return slideshowDir;
	}

	protected SeedWebView getWebView() {
		return webView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bHandled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent returnIntent = new Intent();
			// Same key as the launch extra, so the caller can feed the returned position straight
			// into the next launch.
			returnIntent.putExtra("com.seedlabs.slideshow_position", position);
			setResult(RESULT_OK, returnIntent);
			finish();
			bHandled = true;

		} else {
			bHandled = super.onKeyDown(keyCode, event);
		}

		return bHandled;

	}

	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	};

	protected class SlideshowLoadTask extends FeedLoadTask {

		@Override
		protected void onPostExecute(Object obj) {
			loadSlideshowHtml((String) obj);
		}

		protected void loadSlideshowHtml(String result) {

			try {

				// An empty result loads nothing but still falls through to dismiss the dialog.
				if (!StringUtils.isEmpty(result)) {

					StringBuilder sb = new StringBuilder();

					StringBuilder slideshowPath = new StringBuilder(
							getSlideshowDir().getPath());

					slideshowPath.append("/slideshow.html");

					try {

						FileReader fileReader = new FileReader(slideshowPath
								.toString());
						BufferedReader bufferReader = new BufferedReader(
								fileReader);
						String sLine = null;

						while ((sLine = bufferReader.readLine()) != null) {
							sb.append(sLine);
							sb.append('\n');
						}
						bufferReader.close();

						// 14 is the length of "%%javascript%%", so the replace covers exactly the
						// token; with position 3 it becomes the feed result followed by
						// "slideshowPosition = 3;". If the token is absent the template loads
						// unchanged.
						int indexOfPlaceholder = sb.indexOf("%%javascript%%");
						String placeholder = String.format(
								"slideshowPosition = %1$s;", position);

						if (indexOfPlaceholder != -1) {
							sb.replace(indexOfPlaceholder,
									indexOfPlaceholder + 14,
									result + placeholder);
						}

						// Using the slideshow directory as base URL lets relative references in
						// the template resolve to files stored beside slideshow.html.
						getWebView()
								.loadDataWithBaseURL(
										"file:///" + getSlideshowDir().getPath()
												+ "/", sb.toString(),
										"text/html", "UTF-8", null);

					} catch (Exception e) {
						// A missing or unreadable template is only logged; the dialog is still
						// dismissed below.
						e.printStackTrace();
					}

				}

				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
