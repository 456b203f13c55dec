/*
 * Shows a submenu as a popup. It queries a content provider for the submenu's rows and adds one
 * bold, centred TextView per row, with coloured dividers between rows. The popup window is sized
 * from the row count, and tapping a row launches it through ContentLauncher. The full constructor
 * stores the context, preferences, fragment manager and submenu id, and also writes the id into
 * the arguments. The no-arg constructor passes a null fragment manager, and onCreate treats that
 * null as the cue to take the activity, its fragment manager and the id from the arguments. The
 * constructor also builds the skin path template used to load the popup background.
 */
package com.obvavia.opera.fragments.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.R;
import com.obvavia.opera.content.ContentLauncher;
import com.obvavia.opera.util.AppPreferences;
import com.obvavia.opera.util.ColorUtils;
import com.obvavia.opera.util.NetworkUtils;
import com.obvavia.opera.util.StorageUtils;
import com.obvavia.opera.models.AppModel;

public class SubmenuPopupFragment extends DialogFragment {

	protected int submenuId;
	protected Context context;
	protected AppPreferences preferences;
	protected FragmentManager fragmentManager;
	/**
	 * Holds the skins directory path + "/" + skinName + "/%1$s"; formatting it with
	 * "back_submenu.png" gives, for example, "/d/skins/blue/back_submenu.png" when the directory
	 * is "/d/skins" and the skin is "blue".
	 */
	protected String skinPathTemplate;
	protected String skinName;

	/**
	 * For the system, which recreates the popup with its activity: onCreate takes the activity,
	 * its fragment manager and the submenu id kept in the arguments.
	 */
	public SubmenuPopupFragment() {
		// Uses the application context and the current skin's preferences, with a null fragment
		// manager and id 0; onCreate replaces the context, fragment manager and id.
		this(EventApplication.getInstance(), AppPreferences.getPreferences(
				EventApplication.getInstance(), EventApplication.getSkin()), null, 0);
	}

	public SubmenuPopupFragment(Context context, AppPreferences preferences,
			FragmentManager supportFragmentManager, int submenuId) {
		this.context = context;
		this.preferences = preferences;
		this.fragmentManager = supportFragmentManager;
		this.submenuId = submenuId;
		// Storing the id in the arguments lets onCreate recover it after the popup has been
		// rebuilt through the no-arg constructor.
		Bundle arguments = new Bundle();
		arguments.putInt("submenuId", submenuId);
		setArguments(arguments);

		skinName = AppPreferences.getSkinName(context);
		skinPathTemplate = StorageUtils.getDirectory(context, "skins", false, true)
				.getPath()
				+ "/" + skinName + "/%1$s";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null fragment manager marks the no-arg path; on the full-constructor path the passed
		// values are kept.
		if (fragmentManager == null) {
			context = getActivity();
			fragmentManager = getFragmentManager();
			submenuId = getArguments().getInt("submenuId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Resources resources = getActivity().getResources();
		View view = inflater.inflate(R.layout.empty_popup, null, false);
		view.setBackgroundColor(Color.TRANSPARENT);

		// The URI is the resource template filled with package name, app id and submenu id; the
		// projection and sort order also come from resources.
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(String.format(
						resources.getString(R.string.menuitems_submenu_uri),
						context.getPackageName(),
						AppModel.getAppId(preferences), submenuId)),
				resources.getStringArray(R.array.menuitems_projection),
				null,
				null,
				resources.getString(R.string.menuitems_submenu_sort));
		// Makes dividers go only between rows, so n rows get n-1 dividers.
		boolean isFirst = true;

		// With no rows, no items, background, sizing or close listener are set, but the cursor is
		// still closed and the empty view is returned.
		if (cursor.moveToFirst()) {
			final LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.popup_layout_container);
			layout.setBackgroundDrawable(new BitmapDrawable(resources, String
					.format(skinPathTemplate, "back_submenu.png")));

			DisplayMetrics metrics = resources.getDisplayMetrics();
			final float scale = metrics.density;
			int height = NetworkUtils
					.dipToPixels(40, getActivity());
			int padding = NetworkUtils
					.dipToPixels(10, getActivity());
			int simpleDividerHeight = NetworkUtils
					.dipToPixels(1, getActivity());
			int dividerHeight = NetworkUtils
					.dipToPixels(2, getActivity());

			// Converts 75dp by hand with rounding, for example 1080 px wide at density 3 gives
			// 1080 - 225 = 855.
			int width = metrics.widthPixels - (int) (75 * scale + 0.5f);
			int headerHeight = (int) (28 * scale + 0.5f);
			// Header plus n row heights plus n-1 divider heights; for 3 rows that is header + 3
			// rows + 2 dividers.
			int layoutHeight = headerHeight
					+ (cursor.getCount() * height + (cursor.getCount() * dividerHeight - dividerHeight));

			getDialog().getWindow().setLayout(width, layoutHeight);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			// The "MenuTextColor" preference wins, with the resource colour as fallback; the same
			// colour is used for the text and the dividers.
			int color = ColorUtils.parseColor(
					preferences.getString("MenuTextColor",
							getString(R.string.submenu_text_color)));

			do {
				if (isFirst) {
					isFirst = false;
				} else {
					View divider = new View(context);
					divider.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight));
					divider.setBackgroundColor(color);
					layout.addView(divider);
				}
				TextView text = new TextView(context);
				text.setText(cursor.getString(cursor
						.getColumnIndex("Name")));
				text.setTextColor(color);
				text.setTypeface(Typeface.DEFAULT_BOLD);
				text.setGravity(Gravity.CENTER);
				text.setPadding(padding, 0, padding, 0);
				// Stores the row's Type and Custom columns on the view; the click handler reads
				// the Custom tag and the visible name.
				text.setTag(R.id.menu_type_tag_key,
						cursor.getInt(cursor
								.getColumnIndex("Type")));
				text.setTag(R.id.menu_description_tag_key,
						cursor.getString(cursor
								.getColumnIndex("Custom")));
				// Long names are capped at two lines and end in an ellipsis, so they fit the fixed
				// row height.
				text.setMaxLines(2);
				text.setEllipsize(TextUtils.TruncateAt.END);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is dismissed before the item is launched.
						dismiss();
						ContentLauncher.launchMenuItem(
								getActivity(),
								context,
								preferences,
								fragmentManager,
								((TextView) v).getText().toString(),
								(String) v.getTag(R.id.menu_description_tag_key));
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);

				params.topMargin = 0;
				params.leftMargin = 0;
				params.rightMargin = 0;
				// Each row gets a 1dp bottom margin in addition to any divider view added before
				// the next row.
				params.bottomMargin = simpleDividerHeight;

				layout.addView(text, params);
			} while (cursor.moveToNext());

			// get the popup close button
			ImageButton closeButton = (ImageButton) view
					.findViewById(R.id.popup_close);
			// set the close click listener
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// Closed on both the empty and non-empty paths.
		cursor.close();

		return view;
	}
}
