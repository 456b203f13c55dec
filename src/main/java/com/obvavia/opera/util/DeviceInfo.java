package com.obvavia.opera.util;

import android.content.Context;

import java.io.File;

import com.obvavia.opera.EventApplication;

public class DeviceInfo {

	/**
	 * True once the skin's images have been unpacked into the skins folder.
	 */
	public static boolean isConfigured(Context context) {
		String[] files = new File(StorageUtils.getDirectory(context, "skins", false, false),
				EventApplication.getSkin()).list();
		return files != null && files.length > 0;
	}

}
