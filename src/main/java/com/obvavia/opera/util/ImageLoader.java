package com.obvavia.opera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows images of the skin's folder in image views.
 */
public class ImageLoader {

	private final File skinDir;

	public ImageLoader(Context context, String skinName, boolean copyAssets) {
		skinDir = new File(StorageUtils.getDirectory(context, "skins", copyAssets), skinName);
	}

	/**
	 * Shows the image folder/name scaled to width x height pixels, or the fallback when the file
	 * cannot be read.
	 */
	public void displayImage(String name, ImageView view, String folder,
			Drawable fallback, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(new File(new File(skinDir, folder), name)
				.getPath());
		if (bitmap != null) {
			view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
		} else {
			view.setImageDrawable(fallback);
		}
	}

}
