package com.obvavia.opera.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders of the app's files: "skins" holds the unpacked skin images, "slideshow" the slideshow
 * page.
 */
public class StorageUtils {

	public static File getDirectory(Context context, String name, boolean copyAssets) {
		return getDirectory(context, name, copyAssets, true);
	}

	/**
	 * copyAssets copies the assets folder of the same name into it; create makes the folder
	 * when it is missing.
	 */
	public static File getDirectory(Context context, String name,
			boolean copyAssets, boolean create) {
		File dir = new File(context.getFilesDir(), name);
		if ((create || copyAssets) && !dir.isDirectory()) {
			dir.mkdirs();
		}
		if (copyAssets) {
			try {
				for (String file : context.getAssets().list(name)) {
					InputStream in = context.getAssets().open(name + "/" + file);
					copy(in, new File(dir, file));
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dir;
	}

	/**
	 * Writes what is left of the stream into the file; the stream stays open.
	 */
	public static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.close();
	}

}
