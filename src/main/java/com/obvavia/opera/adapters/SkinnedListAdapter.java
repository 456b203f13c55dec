/*
 * Shows cursor rows as skinned cells, each with an optional image named by the Image column and a
 * background built from two image files in the skin's folder under the app's skins directory.
 * newView inflates the cell layout and tags it with a CellHolder. bindView reads that holder back,
 * loads the image through ImageLoader and sets the background.
 */
package com.obvavia.opera.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavia.opera.R;
import com.obvavia.opera.drawables.CellBackgroundDrawable;
import com.obvavia.opera.holders.CellHolder;
import com.obvavia.opera.util.ImageLoader;
import com.obvavia.opera.util.StorageUtils;
import com.obvavia.opera.util.StringUtils;

public class SkinnedListAdapter extends CursorAdapter {

	private String skinName;
	private String skinPath;
	private int cellWidth;
	private int cellHeight;

	private ImageLoader imageLoader;

	public SkinnedListAdapter(Context context, Cursor c, String skinName,
			int cellWidth, int cellHeight) {
		super(context, c, 0);
		this.skinName = skinName;
		// The path ends in the %1$s placeholder instead of a file name, and it is handed to
		// CellBackgroundDrawable together with the normal and pressed file names.
		skinPath = StorageUtils.getDirectory(context, "skins", false).getPath()
				+ "/" + this.skinName + "/%1$s";
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		
        imageLoader = new ImageLoader(context, skinName, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CellHolder holder = (CellHolder) view.getTag();

		if (holder.imageView != null) {
			String imageName = cursor.getString(cursor
					.getColumnIndex("Image"));

			// An empty image name hides the view with GONE, so the cell leaves no space for it;
			// the else branch makes a recycled view visible again.
			if (StringUtils.isEmpty(imageName)) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imageName, holder.imageView, "", null,
						304, 101);

			}
		}

		// A new background drawable is built on every bind, with the same size for every cell.
		view.setBackgroundDrawable(new CellBackgroundDrawable(context,
				skinPath, "list_cellback.png", "list_cellback_pressed.png",
				cellWidth, cellHeight));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Requires an Activity context, or this cast fails.
		LayoutInflater layoutInflater = ((Activity) context)
				.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.cell_bundle_list, null);

		CellHolder holder = new CellHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.bundle_image);
		view.setTag(holder);

		return view;
	}

}
