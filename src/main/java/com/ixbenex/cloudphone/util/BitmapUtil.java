/*
 * Loads, reshapes and saves images on disk. decodeSampledBitmap reads an image in two passes,
 * first only its bounds and then its pixels at a power-of-two sample size, and writeBitmap
 * compresses a bitmap to a file and removes the file if the write fails. getRoatePicPath chains
 * these steps: it reads the EXIF angle, decodes at most 1280 pixels per side, rotates and recycles
 * the decoded copy, then saves under the cached directory taken from PreferencesManager. Failures
 * surface as "" from the save methods or as the original path from getRoatePicPath, not as
 * exceptions. getRoundedCornerBitmap stands apart and masks an in-memory bitmap.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.util.preferences.PreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtil {

	/**
	 * 圆角图片，圆角半径为短边的一半，正方形图片即成圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is half the short side, so a 200x100 image gets radius 50 and its short ends
		// become half circles.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// The rounded shape must already be on the canvas, because SRC_IN keeps source pixels only
		// where that shape was drawn; the corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 读取图片并缩小到宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		return decodeSampledBitmap(path, 1000, 1000);
	}

	/**
	 * 按图片的Exif方向信息旋转图片。recycle为true时旋转后回收原图
	 */
	public static Bitmap loadOritationBitmap(Bitmap bitmap, String path, boolean recycle) {
		// The EXIF angle is read before the null check, so a null bitmap still comes back as null
		// whatever the angle.
		int degree = readPictureDegree(path);
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// Bitmap.createBitmap can return its own source unchanged, and this guard keeps the method
		// from recycling the very bitmap it is about to return.
		if (recycle && rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 保存图片到 dir/name，返回文件路径，写入失败返回""
	 */
	public static String saveMyBitmap(String dir, String name, Bitmap bitmap) {
		new File(dir).mkdirs();
		String path = dir + File.separator + name;
		writeBitmap(bitmap, path);
		// An empty result tells the caller the save failed, because writeBitmap deletes a file it
		// could not finish.
		return new File(path).isFile() ? path : "";
	}

	/**
	 * 压缩图片：按宽高采样读取src，写入dest，返回dest。读取或写入失败返回""
	 */
	public static String decodeSampledBitmapFromResource(int reqWidth, int reqHeight,
			String src, String dest) {
		Bitmap bitmap;
		try {
			bitmap = decodeSampledBitmap(src, reqWidth, reqHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		if (bitmap == null) {
			return "";
		}
		// dest must contain a directory part, since its parent directory is created before the
		// write.
		new File(dest).getParentFile().mkdirs();
		writeBitmap(bitmap, dest);
		// Only the file is returned, so the decoded bitmap is freed here at once.
		bitmap.recycle();
		return new File(dest).isFile() ? dest : "";
	}

	/**
	 * 拍照图片按Exif方向摆正，摆正的图片存到缓存目录，返回其路径。不需要旋转或处理失败时返回原路径
	 */
	public static String getRoatePicPath(Context context, String path) {
		// When no rotation is needed the file is not decoded at all; an unreadable EXIF also
		// yields 0 and so returns the original path.
		if (readPictureDegree(path) == 0) {
			return path;
		}
		Bitmap bitmap;
		try {
			// Decoding is capped at 1280 pixels per side before rotating; passing true lets
			// loadOritationBitmap free the unrotated copy once the rotated one exists.
			bitmap = loadOritationBitmap(decodeSampledBitmap(path, 1280, 1280), path, true);
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		if (bitmap == null) {
			return path;
		}
		// The new file keeps the source file's name, so an existing file of that name in the
		// cached directory is overwritten.
		String newPath = saveMyBitmap(PreferencesManager.getInstance(context)
				.getLoginInfo("cache_file_path", ""), new File(path).getName(), bitmap);
		bitmap.recycle();
		return newPath.length() > 0 ? newPath : path;
	}

	/**
	 * 读取Exif中的旋转角度
	 */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 以2的幂采样读取图片，使宽高都不超过要求
	 */
	private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// Example: a 4000x3000 image with limits of 1000 tries sample sizes 1, 2 and 4; at 4 it
		// gives 1000x750, which fits, so decoding uses 4. A file that is not an image gives -1 for
		// its size, so the loop stops at 1 and the second decode returns null.
		while (options.outWidth / options.inSampleSize > reqWidth
				|| options.outHeight / options.inSampleSize > reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * 写入文件，.png 存为PNG，其余存为JPEG。写入失败时删除不完整的文件
	 */
	private static void writeBitmap(Bitmap bitmap, String path) {
		// The extension check ignores case: "a.PNG" is saved as PNG, while "a.jpg" or a name with
		// no extension is saved as JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		boolean ok = false;
		try {
			out = new FileOutputStream(path);
			// The quality of 90 affects JPEG only; compress returning false marks the write as
			// failed.
			ok = bitmap.compress(format, 90, out);
			out.flush();
		} catch (IOException e) {
			ok = false;
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ok = false;
					e.printStackTrace();
				}
				// Deletion happens only when the stream was opened, because a failed open leaves
				// no file behind.
				if (!ok) {
					new File(path).delete();
				}
			}
		}
	}
}
