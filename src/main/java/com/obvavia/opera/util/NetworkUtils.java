package com.obvavia.opera.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obvavia.opera.enums.ParentType;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Connection checks, view clean-up, pixel sizes and the SQL pieces the provider builds its joins
 * from.
 */
public class NetworkUtils {

	/**
	 * Keeps cookies across the feed requests of this run.
	 */
	public static void init(Context context, AppPreferences settings) {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context);
	}

	public static void notifyNoConnection(Context context) {
		Toast.makeText(context, "No data connection: the guide shows the data it has.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Drops the drawables of a view tree, so that their bitmaps can be freed.
	 */
	public static void release(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				release(group.getChildAt(i));
			}
		}
	}

	/**
	 * The provider address of a path string, with its '#' and '*' segments filled in order.
	 */
	public static Uri contentUri(Context context, int pathId, Object... segments) {
		StringBuilder path = new StringBuilder("content://").append(context.getPackageName());
		int next = 0;
		for (String segment : context.getString(pathId).split("/")) {
			path.append('/').append(segment.equals("#") || segment.equals("*")
					? String.valueOf(segments[next++]) : segment);
		}
		return Uri.parse(path.toString());
	}

	public static int dipToPixels(int dip, Context context) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getTableName(ParentType type) {
		switch (type) {
		case Event:
			return "Events";
		case Item:
			return "Items";
		case SubItem:
			return "SubItems";
		case Vendor:
			return "Vendors";
		case VendorItem:
			return "VendorItems";
		case Sponsor:
			return "Sponsors";
		case List:
			return "Lists";
		default:
			return "Featured";
		}
	}

	/**
	 * Events reach their instance through their location.
	 */
	public static String getDefaultJoins(ParentType type) {
		if (type == ParentType.Event) {
			return " LEFT JOIN Locations ON Events.LocationID = Locations._id"
					+ " LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		}
		return "";
	}

	/**
	 * Events and items are tied through Participants; the other records name their parent in
	 * their own ParentID and ParentType columns and need no join.
	 */
	public static String getParentJoin(ParentType type, ParentType parent) {
		if (type == ParentType.Item && parent == ParentType.Event) {
			return " JOIN Participants AS Parents ON Items._id = Parents.ItemID";
		}
		if (type == ParentType.Event && parent == ParentType.Item) {
			return " JOIN Participants AS Parents ON Events._id = Parents.EventID";
		}
		return "";
	}

	public static String getParentWhere(ParentType type, ParentType parent,
			int parentInstance) {
		if (getParentJoin(type, parent).length() > 0) {
			return (parent == ParentType.Event ? "Parents.EventID = " : "Parents.ItemID = ")
					+ parentInstance;
		}
		String table = getTableName(type);
		return table + ".ParentID = " + parentInstance + " AND " + table
				+ ".ParentType = " + parent.getValue();
	}

}
