package net.alnetro.juketek.view.avatar;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for the images loaded from the cloud (device and skin icons, avatars, weather),
 * cached in memory and on disk like AvatarLoader's portrait options.
 */
public final class ImageOptions {

	private static DisplayImageOptions options;

	/**
	 * Synchronized so that concurrent first calls build a single instance.
	 */
	public static synchronized DisplayImageOptions getDefaultOptions() {
		if (options == null) {
			// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, but has no alpha
			// channel.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}
}
