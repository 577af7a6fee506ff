package net.alnetro.linkus.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.alnetro.linkus.sdk.LinkusException;

/**
 * The app's storage: a root folder (external files when mounted, else internal files) that the
 * SDK, the HTTP cache, the image cache and skins hang off, a cache folder and a download folder.
 */
public final class CacheDirectory {

	public static File getRootDir(Context context) {
		File dir = null;
		// Even when storage is mounted, getExternalFilesDir can return null, and internal files
		// are used then.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// mkdirs returns false when the folder exists; the result is not needed.
		dir.mkdirs();
		return dir;
	}

	/**
	 * The cache folder, for crash logs and camera photos.
	 */
	public static File getDirectory(Context context) {
		File dir = new File(getRootDir(context), "cache");
		dir.mkdirs();
		return dir;
	}

	public static Uri getCacheUri(Context context) {
		return Uri.fromFile(getDirectory(context));
	}

	public static Uri getDownloadDirUri(Context context) {
		File dir = new File(getRootDir(context), Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return Uri.fromFile(dir);
	}

	/**
	 * A content Uri for a file under the root folder, through the app's FileProvider
	 * (res/xml/download_paths.xml), so another app may be granted to read it.
	 */
	public static Uri getContentUri(Context context, File file) {
		// FileProvider throws IllegalArgumentException for a file outside its configured paths.
		// The authority must match the provider's declared one.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
	}

	/**
	 * The file path of a file: or content: Uri, or null when the provider gives none.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// The DATA column may be absent or null, and then the result is null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Copies the content of the Uri into a new file of the cache folder and returns its path.
	 */
	public static String saveToCache(Context context, Uri uri) throws LinkusException {
		File file = new File(getDirectory(context), System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				copy(in, file);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing Uri also becomes code -1000.
			throw new LinkusException(-1000, e.getMessage());
		}
		return file.getAbsolutePath();
	}

	/**
	 * Copies assets/fileName to destDir/fileName; false when that fails.
	 */
	public static boolean copyDatabase(Context context, String destDir, String fileName) {
		try {
			File dir = new File(destDir);
			dir.mkdirs();
			InputStream in = context.getAssets().open(fileName);
			try {
				copy(in, new File(dir, fileName));
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static boolean delete(File file) {
		// listFiles returns null for a plain file, which then goes straight to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// A folder whose child failed to delete is not empty, so this returns false as well.
		return file.delete();
	}

	private static void copy(InputStream in, File file) throws IOException {
		// FileOutputStream truncates an existing file of that name.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
