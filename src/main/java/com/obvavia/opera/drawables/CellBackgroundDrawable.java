/*
 * Builds a two-state list-cell background from skin image files and reports a fixed intrinsic size
 * instead of the bitmaps' own.
 */
package com.obvavia.opera.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A list cell's background: the skin's pressed image while pressed, its normal image otherwise.
 */
public class CellBackgroundDrawable extends StateListDrawable {

	private final int width;
	private final int height;

	public CellBackgroundDrawable(Context context, String skinPathFormat,
			String normalFile, String pressedFile, int width, int height) {
		this.width = width;
		this.height = height;
		// The pressed state is added first because a StateListDrawable uses the first state set
		// that matches. The empty set, added last, matches every state and serves as the fallback.
		addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(
				context.getResources(), String.format(skinPathFormat, pressedFile)));
		addState(new int[0], new BitmapDrawable(context.getResources(), String.format(
				skinPathFormat, normalFile)));
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

}
