/*
 * Loads an image file into a Bitmap that is downsampled to fit a per-side size limit and turned
 * upright from its EXIF orientation. A bounds-only decode reads the raw size, and readOrientation
 * turns the EXIF tag into an angle and a mirror flag. ImageSize swaps the sides for quarter turns,
 * so the sample size is worked out on the upright size. A second decode from a fresh stream
 * produces the pixels, and a Matrix then mirrors and rotates them. The size limit is read once in
 * the static initializer and shared by every call.
 */
package net.alnetro.linkus.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.alnetro.linkus.sdk.LinkusLogger;

public class BitmapLoader {
	private static ImageSize maxSize;
	private static LinkusLogger logger;

	static {
		final int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// The array starts at 0, so if the query writes nothing the limit becomes 2048, and it is
		// never below 2048 per side.
		int ms = Math.max(maxTextureSize[0], 2048);
		maxSize = new ImageSize(ms, ms);
		logger = LinkusLogger.getLogger(BitmapLoader.class.getSimpleName());
	}

	/**
	 * Scales to a fixed 128x128 with filtering, so the source aspect ratio is not kept.
	 */
	public static Bitmap createThumbnail(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, 128, 128, true);
	}

	/**
	 * Case pairs fall through on purpose: TRANSVERSE becomes a mirror plus 90 degrees and
	 * TRANSPOSE a mirror plus 270. An unreadable file or an unlisted tag gives 0 degrees and no
	 * mirror.
	 */
	private static BitmapLoader.ExifOrientation readOrientation(String path) {
		ExifInterface exif;
		boolean mirrored = false;
		int angle = 0;

		try {
			exif = new ExifInterface(path);
			int orientationTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientationTag) {
			case ExifInterface.ORIENTATION_NORMAL: {
				break;
			}
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
				mirrored = true;
				break;
			}
			case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
				mirrored = true;
				angle = 180;
				break;
			}
			case ExifInterface.ORIENTATION_ROTATE_180: {
				angle = 180;
				break;
			}
			case ExifInterface.ORIENTATION_TRANSVERSE: {
				mirrored = true;
			}
			case ExifInterface.ORIENTATION_ROTATE_90: {
				angle = 90;
				break;
			}
			case ExifInterface.ORIENTATION_TRANSPOSE: {
				mirrored = true;
			}
			case ExifInterface.ORIENTATION_ROTATE_270: {
				angle = 270;
				break;
			}
			}
		} catch (IOException e) {
			logger.w("Can't read EXIF tags from file" + path);
		}
		return new ExifOrientation(angle, mirrored);
	}

	public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
		String path = CacheDirectory.getFilePath(context, uri);
		ImageInfo imageInfo;
		Bitmap bitmap;
		InputStream stream = openStream(path);
		try {

			// Reading the bounds consumes a stream, so a second stream is opened here and the
			// first is left untouched for the full decode.
			InputStream streamDim = openStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(streamDim, null, options);
			streamDim.close();

			ExifOrientation orientation = readOrientation(path);
			imageInfo = new ImageInfo(new ImageSize(options.outWidth, options.outHeight,
					orientation.rotation), orientation);

			ImageSize targetSize = imageInfo.size;
			BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
			decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodingOptions.inPurgeable = true;
			decodingOptions.inInputShareable = true;

			int sourceWidth = targetSize.getWidth();
			int sourceHeight = targetSize.getHeight();
			int maxWidth = maxSize.getWidth();
			int maxHeight = maxSize.getHeight();

			// The smallest whole factor that brings both sides within the limit. For example,
			// 5000x3000 against 2048 gives max(3, 2) = 3, and an image already inside the limit
			// gives 1.
			decodingOptions.inSampleSize = Math.max(
					(int) Math.ceil(((float) sourceWidth) / maxWidth),
					(int) Math.ceil(((float) sourceHeight) / maxHeight));
			bitmap = BitmapFactory.decodeStream(stream, null, decodingOptions);
		} finally {
			stream.close();
		}

		if (bitmap != null) {
			ExifOrientation orientation = imageInfo.orientation;
			Matrix m = new Matrix();
			// postScale and then postRotate means the mirror is applied before the rotation. For
			// TRANSVERSE, the image is flipped and then turned 90 degrees.
			if (orientation.mirrored) {
				m.postScale(-1, 1);
			}
			if (orientation.rotation != 0) {
				m.postRotate(orientation.rotation);
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
					true);
		}

		return bitmap;
	}

	private static InputStream openStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	protected static final class ImageSize {
		private final int width;
		private final int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/**
		 * Quarter turns swap the sides: 4000x3000 with rotation 90 becomes 3000x4000, while 0 and
		 * 180 keep them as they are.
		 */
		public ImageSize(int width, int height, int rotation) {
			if (rotation%180 == 0) {
				this.width = width;
				this.height = height;
			} else {
				this.width = height;
				this.height = width;
			}
		}

		public final int getWidth() {
			return width;
		}

		public final int getHeight() {
			return height;
		}

		@Override
		public final String toString() {
			return new StringBuilder(9).append(width).append("x").append(height).toString();
		}
	}

	protected static final class ImageInfo {
		public final ImageSize size;
		public final ExifOrientation orientation;

		protected ImageInfo(ImageSize size, ExifOrientation orientation) {
			this.size = size;
			this.orientation = orientation;
		}
	}

	protected static final class ExifOrientation {
		public final int rotation;
		public final boolean mirrored;

		protected ExifOrientation() {
			this.rotation = 0;
			this.mirrored = false;
		}

		protected ExifOrientation(int rotation, boolean mirrored) {
			this.rotation = rotation;
			this.mirrored = mirrored;
		}
	}
}
