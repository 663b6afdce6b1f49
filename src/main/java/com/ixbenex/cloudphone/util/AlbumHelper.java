/*
 * Reads image file paths from the device media store and turns them into PicInfo items for paged
 * display. getImages decides whether to read everything in one query or page by page, and calls
 * getThumbnail, which runs the query, keeps only rows whose file exists, is non-empty and has an
 * image extension, and appends them to the caller's list. getFileType and isImage together form
 * that extension filter, and getBigImag looks up one file path by media id. The caller owns the
 * list and the paging position, so it must pass back the value getImages returns to get the next
 * page.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixbenex.cloudphone.model.PicInfo;

import java.io.File;
import java.util.ArrayList;

public class AlbumHelper {

	private final String TAG = AlbumHelper.class.getSimpleName();

	/**
	 * Single shared instance, created lazily by getInstance on its first call and returned on
	 * every later call.
	 */
	private static AlbumHelper instance;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * offset is the page size and lastoffset is the starting row. The method returns at once when
	 * the list already holds at least as many items as the store has rows, or when the store is
	 * empty. Returns the starting row of the last page read, where the caller's next page follows.
	 */
	public int getImages(Context ctx, ArrayList<PicInfo> imageItems,int offset,int lastoffset) {
		int imagecount=0;
		Cursor cursor = null;
		String[] columnName = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA };
		try {
			cursor = ctx.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName,
					null, null, null);
			int columnIndex;
			// count is the total number of rows in the image store, whether or not each row's file
			// still exists, so it can be larger than the number of items that can ever be added.
			int count = cursor.getCount();
			if (imageItems.size() >= count) {
				return lastoffset;
			}
			if (count == 0)
				return lastoffset;
			while (cursor.moveToNext()) {
				columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String image_path = cursor.getString(columnIndex);

				File file = new File(image_path);
				if (!(file != null && file.exists() && !file.isDirectory() && file
						.length() > 0)) {
					continue;
				} else {

					String fileType = getFileType(image_path);

					if (isImage(fileType)) {
						imagecount++;
						if(imagecount< offset)
							continue;
						else
							break;
					} else {
						continue;
					}

				}
			}
			// When the whole store fits in one page, getThumbnail type 0 reads every row unsorted
			// with no limit; otherwise type 1 reads one page of offset rows, newest first,
			// starting at row lastoffset.
			if (count <= offset) {
				getThumbnail(ctx, imageItems, offset, lastoffset, 0);
			}
			else{
				getThumbnail(ctx, imageItems, offset, lastoffset, 1);
				// The check uses the whole list size, items from earlier calls included, so a list
				// already holding at least offset items loads no extra pages. Example: count 100,
				// offset 30, lastoffset 0 and only 25 usable files on the first page: rows 30 to
				// 59 are loaded next and lastoffset becomes 30, so 30 is returned.
				if (imageItems.size()< offset) {
					// keep paging while there are still rows left to query
					while (imageItems.size() < offset && lastoffset + offset < count) {
						lastoffset = lastoffset + offset;
						getThumbnail(ctx, imageItems, offset,lastoffset, 1);
					}
				}


			}

		} catch (Exception e) {
			// Any failure is logged and swallowed; the list keeps whatever was added before the
			// failure, and the current lastoffset is still returned.
			android.util.Log.e(TAG, "getImages failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastoffset;
	}


	/**
	 * Appends matching rows to imageItems and returns nothing. The sort-order argument carries the
	 * paging: for type 1, offset 20 and lastoffset 40 it is "date_added desc LIMIT 20 OFFSET 40".
	 * Type 0 and any other type pass an empty sort order, so every row is read in the provider's
	 * default order.
	 */
	public void getThumbnail(Context ctx,ArrayList<PicInfo> imageItems,int offset, int lastoffset,int type) {
		android.util.Log.d(TAG, "offset="+offset+"======lastoffset="+lastoffset);
		Cursor cursor = null;
		String[] columnName = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA };
		try {
			String columnindex="";
			if(type==0)
				columnindex="";
			else if(type==1)
				columnindex="date_added desc LIMIT "+offset+" OFFSET "+lastoffset;
			cursor = ctx.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName,
					null, null, columnindex);
			int columnIndex;
			PicInfo imageItem=null;
			// An empty result makes moveToFirst false, so the list is left unchanged.
			if (cursor.moveToFirst()) {
				columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				do {
					String picPath = cursor.getString(columnIndex);

					File file = new File(picPath);
					// Rows whose file is missing, is a directory or has zero length are skipped,
					// so a page can add fewer items than offset.
					if (!(file != null && file.exists() && !file.isDirectory() && file.length() > 0)) {
						android.util.Log.i(TAG, "file not exits path=" + picPath);
						continue;
					} else {
						String fileType = getFileType(picPath);
						if (isImage(fileType)) {
								imageItem = new PicInfo();
								imageItem.setPic_localPath(picPath);
								imageItems.add(imageItem);
								android.util.Log.i(TAG, "picPath=" + picPath);

						} else {
							android.util.Log.i(TAG, "picPath----not image=" + picPath);
							continue;
						}
					}
				} while (cursor.moveToNext());
			}


		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the caller cannot tell a failed query from
			// an empty one.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the DATA path of the row whose _ID equals image_id, or an empty string when no row
	 * matches. If the query fails, a short toast is shown on ctx and the path read so far, usually
	 * empty, is returned.
	 */
	public String getBigImag(Context ctx, int image_id) {
		String imagepath = "";
		Cursor cursor = null;
		String[] columnName = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		try {
			cursor = ctx.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnName,
					MediaStore.Images.Media._ID + "= ?",
					new String[] { String.valueOf(image_id) }, null);
			// If several rows matched, each one overwrites imagepath, so the last row wins.
			while (cursor.moveToNext()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				imagepath = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			Toast.makeText(ctx, "抱歉，图片不存在~", Toast.LENGTH_SHORT).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		android.util.Log.i(TAG, "---(^o^)----imagepath=" + imagepath);
		return imagepath;
	}

	/**
	 * Returns the text after the last dot, lower-cased, or an empty string for null input or a
	 * name with no dot. Example: "/sdcard/DCIM/a.JPG" gives "jpg"; a name ending in a dot gives
	 * "".
	 */
	public static String getFileType(String str) {
		String fileType = "";
		if (str != null) {
			int typeIndex = str.lastIndexOf(".");
			if (typeIndex != -1) {
				fileType = str.substring(typeIndex + 1).toLowerCase();
			}
		}
		return fileType;
	}

	/**
	 * Exact, case-sensitive match against eight extensions, so callers pass the lower-cased result
	 * of getFileType; null or an empty string gives false.
	 */
	public static boolean isImage(String fileType) {
		if (fileType != null
				&& (fileType.equals("jpg") || fileType.equals("gif")
						|| fileType.equals("png") || fileType.equals("jpeg")
						|| fileType.equals("bmp") || fileType.equals("wbmp")
						|| fileType.equals("ico") || fileType.equals("jpe"))) {
			return true;
		} else {
			return false;
		}
	}

}
