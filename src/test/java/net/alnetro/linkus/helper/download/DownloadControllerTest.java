/*
 * Tests the download engine at four levels: pure status mapping, the downloads ContentProvider's
 * rows and headers, the notifications' tap intents, and full downloads from a local HttpServer.
 * The full run sets up the provider and a fresh DownloadController, then waits on a queue that the
 * controller's completed and failed callbacks feed. It enqueues a download with the right MD5, one
 * with a wrong MD5, and one to be opened when done, checking status, stored file and provider row
 * for each. In between it checks that restarting a set that includes an unfinished download is
 * refused.
 */
package net.alnetro.linkus.helper.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.alnetro.linkus.helper.CacheDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The download engine: status mapping, the downloads provider, notifications, and real downloads with MD5 check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadControllerTest {

	@Test
	public void statusMapsToCategoryProgressAndErrorCode() {
		// Each status maps to a category bit: 190 to 1, 192 to 2, 195 to 4, 200 to 8 and 404 to
		// 16.
		assertEquals(1, DownloadController.toStatusCategory(190));
		assertEquals(2, DownloadController.toStatusCategory(192));
		assertEquals(4, DownloadController.toStatusCategory(195));
		assertEquals(8, DownloadController.toStatusCategory(200));
		assertEquals(16, DownloadController.toStatusCategory(404));
		// 404 passes through unchanged while 492 and 495 become 1001 and 1004.
		assertEquals(404, DownloadController.toErrorCode(404));
		assertEquals(1001, DownloadController.toErrorCode(492));
		assertEquals(1004, DownloadController.toErrorCode(495));
		// Progress in percent with the total first: 500 of 2000 is 25, and an unknown total of -1
		// gives 0.
		assertEquals(25, Helpers.calculateProgress(2000, 500));
		assertEquals(0, Helpers.calculateProgress(-1, 500));
	}

	@Test
	public void providerStoresRowsAndHeaders() {
		// Registers the provider under the authority its uris use.
		Robolectric.setupContentProvider(DownloadProvider.class, "net.alnetro.juketek.downloads");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("uri", "http://127.0.0.1/a.zip");
		values.put("title", "a");
		// A header is stored as one "name: value" string and read back as two columns.
		values.put("http_header_0", "Range: bytes=0-");
		Uri row = resolver.insert(DownloadContract.MY_DOWNLOADS_URI, values);
		long id = Long.parseLong(row.getLastPathSegment());

		// A new row starts at status 190, with -1 in total_bytes while the size is not known.
		Cursor cursor = resolver.query(DownloadContract.MY_DOWNLOADS_URI, null, "status='190'", null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(-1, cursor.getLong(cursor.getColumnIndex("total_bytes")));
		cursor.close();
		// The headers of one row are read through a "headers" path under its all-downloads uri.
		Cursor headers = resolver.query(Uri.withAppendedPath(
				Uri.withAppendedPath(DownloadContract.ALL_DOWNLOADS_URI, "" + id), "headers"), null, null, null, null);
		assertTrue(headers.moveToFirst());
		assertEquals("Range", headers.getString(0));
		assertEquals("bytes=0-", headers.getString(1));
		headers.close();

		ContentValues update = new ContentValues();
		update.put("status", 200);
		assertEquals(1, resolver.update(Uri.withAppendedPath(DownloadContract.ALL_DOWNLOADS_URI, "" + id), update, null, null));
		// An id with no row updates nothing.
		assertEquals(0, resolver.update(Uri.withAppendedPath(DownloadContract.ALL_DOWNLOADS_URI, "" + (id + 1)), update, null, null));
		assertEquals(1, resolver.delete(DownloadContract.MY_DOWNLOADS_URI, "(_id = ? )", new String[] {"" + id}));
		Cursor empty = resolver.query(DownloadContract.MY_DOWNLOADS_URI, null, null, null, null);
		assertEquals(0, empty.getCount());
		empty.close();
	}

	@Test
	public void eachNotificationTapReportsItsOwnDownload() {
		DownloadNotificationBuilder builder = new DownloadNotificationBuilder(RuntimeEnvironment.getApplication());
		DownloadInfo first = new DownloadInfo();
		first._id = 1;
		DownloadInfo second = new DownloadInfo();
		second._id = 2;
		// Building the first download's notification before the second checks that the second's
		// tap intent carries 2, not the earlier id.
		builder.buildRunningNotification(first);
		Intent tap = shadowOf(builder.buildRunningNotification(second).contentIntent).getSavedIntent();
		assertEquals(2, tap.getLongExtra("download_id", -1));
		tap = shadowOf(builder.buildPausedNotification(second).contentIntent).getSavedIntent();
		// A paused notification's tap carries status tag 4.
		assertEquals(4, tap.getIntExtra("status_tag_key", 0));
	}

	@Test
	public void downloadsFileRestartsOnlyFinishedOnesAndFailsOnMd5Mismatch() throws Exception {
		// The byte pattern 0 to 255 repeated, 20000 bytes, so a wrong offset would show in the
		// comparison.
		final byte[] body = new byte[20000];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 takes a free port; every path gets the whole body with status 200.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Robolectric.setupContentProvider(DownloadProvider.class, "net.alnetro.juketek.downloads");
			// the notifier and FileProvider's folders are kept per process: made again for this test's
			// application and its files
			ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
			((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
			DownloadController manager = DownloadController.getInstance();
			manager.init(app);
			// The listener is called from download threads, so results are passed through a
			// blocking queue and polled with a timeout.
			final BlockingQueue<DownloadInfo> finished = new LinkedBlockingQueue<DownloadInfo>();
			manager.addListener(new DownloadListener() {
				public void onDownloadStarted(DownloadInfo info) { }
				public void onDownloadPaused(DownloadInfo info) { }
				public void onDownloadQueued(DownloadInfo info) { }
				public void onDownloadCompleted(DownloadInfo info) { finished.add(info); }
				public void onDownloadFailed(DownloadInfo info) { finished.add(info); }
				public void onDownloadProgress(DownloadInfo info) { }
				public void onDownloadCancelled(DownloadInfo info) { }
			});
			File dir = new File(app.getCacheDir(), "dl");
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// Hex from FileHashUtil, the same helper the check is written with, so letter case
			// matches.
			String md5 = FileHashUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(body));

			long good = manager.enqueue(new DownloadController.DownloadRequest(Uri.parse(base + "skin.zip"))
					.setDestination(Uri.fromFile(dir)).setTitle("good").setMd5(md5));
			DownloadInfo info = finished.poll(20, TimeUnit.SECONDS);
			assertEquals(good, info._id);
			assertEquals(200, info.status);
			assertEquals(body.length, info.totalBytes);
			// _data is the path of the file written, which must hold the body exactly.
			assertTrue(java.util.Arrays.equals(body, Files.readAllBytes(new File(info._data).toPath())));
			assertEquals(8, DownloadController.toStatusCategory(manager.getDownload(good).status));
			// a restart that takes in an older download not yet finished refuses them all and resets none
			ContentValues older = new ContentValues();
			// A row with lastmod 0 and nothing else is older than the finished one and not
			// finished.
			older.put("lastmod", 0L);
			long pending = Long.parseLong(app.getContentResolver().insert(DownloadContract.MY_DOWNLOADS_URI,
					older).getLastPathSegment());
			manager.getDownload(pending);
			try {
				// Restarting both ids together is refused with IllegalArgumentException because
				// one is unfinished.
				manager.restart(good, pending);
				fail("a pending download was restarted");
			} catch (IllegalArgumentException expected) {
			}
			// The finished download keeps status 200: the refused restart reset nothing.
			assertEquals(200, manager.getDownload(good).status);

			long bad = manager.enqueue(new DownloadController.DownloadRequest(Uri.parse(base + "skin.zip"))
					.setDestination(Uri.fromFile(dir)).setTitle("bad").setMd5("00000000000000000000000000000000"));
			info = finished.poll(20, TimeUnit.SECONDS);
			assertEquals(bad, info._id);
			// The failure shows as category 16 and error 1001, the row keeps raw status 492, and
			// the file is deleted.
			assertEquals(16, DownloadController.toStatusCategory(info.status));
			assertEquals(1001, DownloadController.toErrorCode(info.status));
			assertFalse(new File(info._data).exists());
			Cursor cursor = app.getContentResolver().query(info.getAllDownloadsUri(), null, null, null, null);
			assertTrue(cursor.moveToFirst());
			assertEquals(492, cursor.getInt(cursor.getColumnIndex("status")));
			cursor.close();
			// a download opened when done is still reported when no app can view it
			shadowOf(app).checkActivities(true);
			// checkActivities(true) makes Robolectric throw when no activity can take an intent,
			// so opening a file of unknown type fails to find a viewer.
			long opened = manager.enqueue(new DownloadController.DownloadRequest(Uri.parse(base + "skin.zip"))
					.setDestination(CacheDirectory.getDownloadDirUri(app)).setTitle("open").setOpenWhenDone()
					.setMimeType("application/x-unknown"));
			info = finished.poll(20, TimeUnit.SECONDS);
			assertEquals(opened, info._id);
			assertEquals(200, info.status);
			// Exactly one callback for it: nothing more arrives within 200 ms.
			assertNull(finished.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			// Stops the server with no delay.
			server.stop(0);
		}
	}
}
