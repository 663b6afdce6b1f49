/*
 * Turns a Uri from an image picker into a file path, or null when no rule fits. getPath sorts the
 * Uri by kind: external-storage document ids become a path built from the volume id and relative
 * path. Media document ids and plain content Uris are looked up through getDataColumn, which reads
 * the data column of the first matching row, and file Uris give their own path.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片选择返回的Uri转换为文件路径(4.4以上可能返回文档Uri)
 */
public class PictureHelper {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 文档id形如 "image:123" 或 "primary:DCIM/a.jpg"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return "/storage/" + split[0] + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Only the part after the colon is used, as the _ID in the external images table;
				// for "image:123" that is "123".
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris from any other provider also end here.
		return null;
	}

	/**
	 * 查询媒体库的 _data 列，即文件路径
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
