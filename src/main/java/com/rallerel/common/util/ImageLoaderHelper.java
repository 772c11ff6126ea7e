/*
 * The three display methods share the option set from getOptions and differ only in what happens
 * after loading: a one-time fade, a resize to a target width, or rounded corners. The loader and
 * the fade listener are shared statics, so every call goes through the one cache configured at
 * startup.
 */
package com.rallerel.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shortcuts over Universal-Image-Loader (initialised by DemoApp). The int argument is the
 * drawable shown while loading, for an empty URL and on failure; 0 means none.
 */
public class ImageLoaderHelper {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/** Fades an image in the first time its URL is shown. */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public static void displayImage(int defaultResId, ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, getOptions(defaultResId).build(),
				animateFirstListener);
	}

	/**
	 * Shows the image targetWidth pixels wide, with the height that keeps its aspect ratio.
	 */
	public static void displayImage(int defaultResId, ImageView imageView, String url,
			final int targetWidth) {
		// This overload skips the fade listener; its own listener only resizes the view.
		imageLoader.displayImage(url, imageView, getOptions(defaultResId).build(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null && loadedImage.getWidth() > 0) {
							ViewGroup.LayoutParams lp = view.getLayoutParams();
							lp.width = targetWidth;
							// Multiplying before dividing keeps integer precision: targetWidth 300
							// with a 600x400 image gives a height of 300*400/600 = 200.
							lp.height = targetWidth * loadedImage.getHeight()
									/ loadedImage.getWidth();
							view.setLayoutParams(lp);
						}
					}
				});
	}

	/**
	 * Rounds the corners with half the view's layout height, so a square view shows a circle.
	 */
	public static void displayRoundImage(int defaultResId, ImageView imageView, String url) {
		// Reads the layout height in pixels, so layout params must already be attached; a height
		// of 96 px gives a radius of 48.
		int radius = imageView.getLayoutParams().height / 2;
		imageLoader.displayImage(url, imageView, getOptions(defaultResId)
				.displayer(new RoundedBitmapDisplayer(radius)).build(), animateFirstListener);
	}

	/**
	 * Both caches are on, so a URL shown again is served without a new download; RGB_565 uses 2
	 * bytes per pixel instead of 4, which halves bitmap memory but drops transparency.
	 */
	private static DisplayImageOptions.Builder getOptions(int defaultResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and never cleared, so each URL fades in at most once per process, across all
		 * views.
		 */
		private static final Set<String> displayedImages = Collections
				.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// add returns false for a URL already in the set, which skips the 500 ms fade on
				// later displays.
				if (displayedImages.add(imageUri)) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
			}
		}
	}
}
