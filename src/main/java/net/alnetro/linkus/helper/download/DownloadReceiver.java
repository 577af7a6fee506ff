package net.alnetro.linkus.helper.download;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_RUNNING;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles a tap on a download notification: a running download is paused, a paused one resumed
 * and a failed one restarted. status_tag_key holds the category the notification showed.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id reads as -1 and a missing status as 0; status 0 matches no case, so nothing
		// happens.
		long id = intent.getLongExtra("download_id", -1);
		int status = intent.getIntExtra("status_tag_key", 0);
		DownloadController manager = DownloadController.getInstance();
		try {
			// status_tag_key holds a category (running, paused, failed), not a raw 19x or 49x
			// status.
			switch (status) {
			case STATUS_RUNNING:
				manager.pause(id);
				break;
			case STATUS_PAUSED:
				manager.resume(id);
				break;
			case STATUS_FAILED:
				manager.restart(id);
				break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			// The download changed state after the notification was shown.
			Log.w("DownloadReceiver", e.getMessage());
		}
	}
}
