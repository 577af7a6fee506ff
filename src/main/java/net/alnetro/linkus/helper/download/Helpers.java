package net.alnetro.linkus.helper.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.Formatter;

import java.util.Random;

/**
 * Small shared helpers of the download engine.
 */
public final class Helpers {

	/**
	 * Source of the retry fuzz of each download.
	 */
	public static final Random random = new Random(SystemClock.uptimeMillis());

	/**
	 * Human readable size, for example "1.50 MB".
	 */
	public static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * Whole percent 0..100; 0 while the total size is unknown.
	 */
	public static int calculateProgress(long total, long current) {
		if (total <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps the fraction: total 2000, current 500 gives 25. The
		// quotient truncates, so 1999 of 2000 gives 99.
		return (int) (100 * current / total);
	}
}
