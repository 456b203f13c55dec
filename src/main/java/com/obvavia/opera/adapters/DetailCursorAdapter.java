/*
 * Binds cursor rows to single-text cells whose layout comes from the DetailCellType setting in a
 * named preference set. newView inflates that layout and stores a TextCellHolder as the view's
 * tag. bindView reads the tag back to set the Name text and, when the cursor has a Url column, the
 * holder's url.
 */
package com.obvavia.opera.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.opera.R;
import com.obvavia.opera.holders.TextCellHolder;
import com.obvavia.opera.types.LayoutResolver;
import com.obvavia.opera.util.AppPreferences;

public class DetailCursorAdapter extends CursorAdapter {

	private int textColor;
	private int cellType;
	
	private AppPreferences detailConfig;

	public DetailCursorAdapter(Context context, Cursor c, int textColor, String preferenceName) {
		super(context, c, 0);
		
		this.detailConfig  = AppPreferences.forName(context, preferenceName);
		this.textColor = textColor;
		// The cell type defaults to 2 when the preference is unset, and it is read once, so later
		// preference changes affect only adapters created afterwards.
		this.cellType = detailConfig.getInt("DetailCellType", 2);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextCellHolder holder = (TextCellHolder) view.getTag();
		holder.textView.setText(cursor.getString(cursor
				.getColumnIndex("Name")));
		
		int urlColumn = cursor.getColumnIndex("Url");
		// getColumnIndex returns -1 when the cursor lacks a Url column; in that case holder.url
		// keeps whatever value it already had.
		if (urlColumn != -1) {
			holder.url = cursor.getString(urlColumn);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		TextCellHolder holder;
		// The context must be an Activity, or this cast fails.
		LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
		
		int layoutId = LayoutResolver.getLayoutId(LayoutResolver.getLayoutType(cellType));
		view = layoutInflater.inflate(layoutId, null);
		holder = new TextCellHolder();
		holder.textView = (TextView) view.findViewById(R.id.list_item_row1);
		holder.textView.setTextColor(textColor);
        view.setTag(holder);

		return view;
	}

}
