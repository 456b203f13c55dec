package com.obvavia.opera.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.opera.EventApplication;
import com.obvavia.opera.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the skin's raw resource, a zip of the skin images, into skins/<skin>; hands back
 * whether it did.
 */
public class SkinConfigTask extends AsyncTask<Integer, Integer, Object> {

	@Override
	protected Object doInBackground(Integer... resourceIds) {
		Context context = EventApplication.getInstance();
		File dir = new File(StorageUtils.getDirectory(context, "skins", false, true),
				EventApplication.getSkin());
		dir.mkdirs();
		try {
			ZipInputStream zip = new ZipInputStream(context.getResources()
					.openRawResource(resourceIds[0]));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, new File(entry.getName()).getName());
				if (!entry.isDirectory()) {
					StorageUtils.copy(zip, file);
				}
			}
			zip.close();
			return Boolean.TRUE;
		} catch (IOException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} catch (android.content.res.Resources.NotFoundException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

}
