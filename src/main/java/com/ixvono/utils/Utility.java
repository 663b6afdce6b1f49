/*
 * Builds absolute paths under a "workflow" folder, on external storage when it is mounted and
 * otherwise, for the context version, under the app cache directory.
 */
package com.ixvono.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

/**
 * 工具类
 * 
 */
public class Utility {
	/**
	 * With external storage mounted, an empty subPath gives ".../workflow" with no trailing slash;
	 * without it, the cache fallback gives "<cache>/workflow/" with a trailing slash.
	 */
	public static String getAbsolutePath(Context context, String subPath) {
		String sdPath = Environment.getExternalStorageState();
		boolean sdCardExist = sdPath.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return TextUtils.isEmpty(subPath) ? Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/workflow"
					: Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/workflow/" + subPath;
		} else {
			return TextUtils.isEmpty(subPath) ? context.getCacheDir()
					.getAbsolutePath()
					+ "/workflow/"
					: context.getCacheDir().getAbsolutePath()
							+ "/workflow/" + subPath;
		}
	}
	
	/**
	 * Returns "" when external storage is not mounted; subPath is appended as given, with no empty
	 * check.
	 */
	public static String getAbsolutePath(String subPath) {
		String sdPath = Environment.getExternalStorageState();
		boolean sdCardExist = sdPath.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/workflow/" + subPath;
		}
		return "";
	}
}
