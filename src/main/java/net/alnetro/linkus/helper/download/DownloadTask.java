package net.alnetro.linkus.helper.download;

import static android.app.DownloadManager.STATUS_PAUSED;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.alnetro.linkus.helper.CacheDirectory;

/**
 * Worker of one download: fetches info.uri over HTTP into a local file, keeps the provider row and
 * the cached DownloadInfo up to date and fires the download events. It stops early when the
 * download is paused (category 4) or removed (490) meanwhile, and resumes a paused file with a
 * Range request.
 */
class DownloadTask extends Thread {

	private static final String TAG = "DownloadManager";

	private final Context context;
	private final DownloadInfo info;
	private final DownloadManager systemFacade;

	DownloadTask(Context context, DownloadInfo info, DownloadManager systemFacade) {
		this.context = context;
		this.info = info;
		this.systemFacade = systemFacade;
	}

	@Override
	public void run() {
		try {
			// The status is set in memory before the row is written, so isStopped sees the latest
			// state.
			info.status = 192;
			ContentValues running = new ContentValues();
			running.put("status", 192);
			update(running);
			systemFacade.notifyDownloadStarted(info);

			int status = download();
			// The bytes written so far are saved so a later resume can send a Range from
			// currentBytes.
			if (isStopped()) {
				// Paused or removed meanwhile; pause and remove have already told the listeners.
				update(progressValues());
				return;
			}
			// The md5 is checked only after a full body, and only when a non-empty md5 is set.
			if (status == 200 && info.md5 != null && info.md5.length() > 0
					&& !info.md5.equalsIgnoreCase(FileHashUtil.computeFileMd5(info._data))) {
				Log.w(TAG, "md5 mismatch for download " + info._id);
				new File(info._data).delete();
				// 492 is the file error status; it reads as error code 1001.
				status = 492;
			}
			finish(status);
		} catch (Exception e) {
			Log.w(TAG, "download " + info._id + " failed", e);
			// An exception after a pause or removal is not a failure; only the progress is kept.
			if (isStopped()) {
				update(progressValues());
			} else {
				// 495 is the HTTP data error status.
				finish(495);
			}
		} finally {
			// Cleared on every exit, including after failures and stops.
			info.mHasActiveThread = false;
		}
	}

	/**
	 * Returns 200 when the whole body was written, the HTTP status when the server refused, or the
	 * current status when the download was stopped meanwhile.
	 */
	private int download() throws IOException {
		File file = info._data == null ? null : new File(info._data);
		// A resume needs both the old file and a byte count above 0; otherwise a new file is
		// started from 0.
		boolean resuming = file != null && file.exists() && info.currentBytes > 0;
		if (!resuming) {
			file = newFile();
			info._data = file.getAbsolutePath();
			info.currentBytes = 0;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(info.uri).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			for (Pair<String, String> header : info.getHeaders()) {
				conn.addRequestProperty(header.first, header.second);
			}
			if (info.mUserAgent != null) {
				conn.setRequestProperty("User-Agent", info.mUserAgent);
			}
			if (resuming) {
				conn.setRequestProperty("Range", "bytes=" + info.currentBytes + "-");
				if (info.eTag != null) {
					// If-Match makes the server refuse the range when the file changed, instead of
					// appending bytes from a different version.
					conn.setRequestProperty("If-Match", info.eTag);
				}
			}
			int code = conn.getResponseCode();
			// A 200 to a Range request means the server sent the whole file, so it is rewritten
			// from the start.
			if (code == HttpURLConnection.HTTP_OK) {
				// A full body: any earlier part is discarded.
				resuming = false;
				info.currentBytes = 0;
				long length = conn.getContentLength();
				// An unknown length (-1) stays -1 until the end, when it is set to the bytes
				// actually read.
				info.totalBytes = length > 0 ? length : -1;
				info.eTag = conn.getHeaderField("ETag");
			} else if (code != HttpURLConnection.HTTP_PARTIAL || !resuming) {
				return code;
			}

			ContentValues started = progressValues();
			started.put("etag", info.eTag);
			update(started);

			InputStream in = conn.getInputStream();
			// Appends only when resuming with a 206; otherwise the file is truncated.
			FileOutputStream out = new FileOutputStream(file, resuming);
			try {
				byte[] buffer = new byte[8192];
				long lastTime = System.currentTimeMillis();
				long lastBytes = info.currentBytes;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					info.currentBytes += count;
					// Checked after the write, so currentBytes matches the file on disk for a
					// later resume.
					if (isStopped()) {
						return info.status;
					}
					long now = System.currentTimeMillis();
					// Progress is written and announced at most every 500 ms. Example: 600000
					// bytes in 500 ms gives a speed of 1200000 bytes/s.
					if (now - lastTime >= 500) {
						info.speed = (int) ((info.currentBytes - lastBytes) * 1000 / (now - lastTime));
						lastTime = now;
						lastBytes = info.currentBytes;
						update(progressValues());
						systemFacade.notifyDownloadProgress(info);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (info.totalBytes <= 0) {
				info.totalBytes = info.currentBytes;
			}
			return 200;
		} finally {
			conn.disconnect();
		}
	}

	private void finish(int status) {
		info.status = status;
		info.speed = 0;
		info.lastMod = DownloadManager.now();
		if (status != 200) {
			// Only a non-200 status counts as a failure.
			info.numFailed++;
		}
		ContentValues values = progressValues();
		values.put("status", status);
		values.put("numfailed", info.numFailed);
		update(values);
		if (status == 200) {
			systemFacade.notifyDownloadCompleted(info);
		} else {
			systemFacade.notifyDownloadFailed(info);
		}
	}

	/**
	 * Paused (193 to 196) or removed (490) since the thread started.
	 */
	private boolean isStopped() {
		return info.status == 490 || DownloadController.toStatusCategory(info.status) == STATUS_PAUSED;
	}

	private ContentValues progressValues() {
		ContentValues values = new ContentValues();
		values.put("current_bytes", info.currentBytes);
		values.put("total_bytes", info.totalBytes);
		values.put("_data", info._data);
		values.put("lastmod", DownloadManager.now());
		return values;
	}

	private void update(ContentValues values) {
		// Once the download is removed (490), its row is not written again.
		if (info.status == 490) {
			return;
		}
		context.getContentResolver().update(info.getAllDownloadsUri(), values, null, null);
	}

	/**
	 * A new file in the hint directory (destination 4) or the download directory, named after the
	 * last segment of the URI; "-1", "-2"... is added when the name is taken.
	 */
	private File newFile() {
		Uri dirUri = info.destination == 4 && info.hint != null ? Uri.parse(info.hint)
				: CacheDirectory.getDownloadDirUri(context);
		File dir = new File(dirUri.getPath());
		dir.mkdirs();
		String name = Uri.parse(info.uri).getLastPathSegment();
		if (name == null || name.length() == 0) {
			name = "download_" + info._id;
		}
		File file = new File(dir, name);
		// The suffix follows the whole name, extension included: "a.apk" becomes "a.apk-1", then
		// "a.apk-2".
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "-" + i);
		}
		return file;
	}
}
