package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stand-in for the ImageLoader of the app's modified Universal Image Loader. The served 1.9.5
 * library does all the work: the build unpacks it with its ImageLoader renamed ServedImageLoader
 * (build/RelocateImageLoader.java), and this subclass adds the two members that the modified copy
 * had and 1.9.5 lacks.
 */
public class ImageLoader extends ServedImageLoader {
	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * displayImage, except that the decode size does not come from the view's current measured size
	 * (it may not be laid out yet, or be resized later): only from its layout size, else the
	 * configuration's maximum.
	 */
	public void displayImageWithoutSize(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		displayImage(uri, new ImageViewAware(imageView, false), options, listener, progressListener);
	}

	/**
	 * Shows the image at thumbUri first, then loads the one at uri over it, keeping the thumbnail in
	 * view while it loads. The listeners follow the second load only; without a thumbUri this is the
	 * plain displayImage of uri.
	 */
	public void displayImage(String thumbUri, final String uri, final ImageView imageView,
			final DisplayImageOptions options, final ImageLoadingListener listener,
			final ImageLoadingProgressListener progressListener) {
		if (TextUtils.isEmpty(thumbUri)) {
			displayImage(uri, imageView, options, listener, progressListener);
			return;
		}
		final DisplayImageOptions overThumb = new DisplayImageOptions.Builder().cloneFrom(options)
				.showImageOnLoading(0).showImageOnLoading((Drawable) null).resetViewBeforeLoading(false).build();
		displayImage(thumbUri, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				displayImage(uri, imageView, overThumb, listener, progressListener);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				displayImage(uri, imageView, options, listener, progressListener);
			}
		});
	}
}
