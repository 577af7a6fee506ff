/*
 * Builds Android notifications for a DownloadInfo in each state: running with progress, paused,
 * failed and complete. The running, paused and failed notifications send a broadcast to
 * DownloadReceiver carrying the download id and the state it was clicked in. The complete
 * notification opens the downloaded file instead. The small icon is shared by all builders and can
 * be switched with useDefaultIcon.
 */
package net.alnetro.linkus.helper.download;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.CacheDirectory;
import net.alnetro.linkus.helper.ResourceIds;

final class DownloadNotificationBuilder {
	
	Context context;
	
	/**
	 * One builder is reused for the progress, running, paused and failed notifications, so each of
	 * those methods sets every field it uses (title, text, ongoing flag, icon, time, defaults,
	 * auto-cancel, progress and intent) to avoid carrying values over from the previous build.
	 */
	private NotificationCompat.Builder builder;
	
	/**
	 * Starts as the platform download icon; useDefaultIcon replaces it for all later builds.
	 */
	private int smallIcon;
	
	public DownloadNotificationBuilder(Context context) {
		this.context = context;
		builder = new NotificationCompat.Builder(context);
		this.smallIcon = android.R.drawable.stat_sys_download;
	}
	
	/**
	 * Builds an ongoing notification whose title is followed by a percentage. An unknown total of
	 * -1 gives an empty percentage and an indeterminate bar.
	 */
	public final Notification buildProgressNotification(DownloadInfo info){		
		
		String title = info.title;
		if (title == null || title.length() == 0) {
			title = context.getResources().getString(
					ResourceIds.string.download_unknown_title);
		}
		
		// The explicit class name sends the click broadcast only to DownloadReceiver, matching the
		// action init registers.
		Intent i = new Intent("net.alnetro.action.DOWNLOAD_NOTIFICATION_CLICKED");
		i.setClassName(context, DownloadReceiver.class.getName());
		i.putExtra("download_id", info._id);
		i.putExtra("status_tag_key", STATUS_RUNNING);
		// The download id is the request code, so each download has its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras on every rebuild.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) info._id, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		
		// setProgress casts to int, so byte counts are passed to the bar as ints; a total of -1
		// switches the bar to indeterminate.
		builder.setContentTitle(title+"    "+formatProgress(info.totalBytes, info.currentBytes))
		.setOngoing(true) //can't swipe  
		.setContentText(context.getString(ResourceIds.string.downloading_click_paused))
		.setSmallIcon(this.smallIcon)
		.setWhen(info.lastMod)
		.setDefaults(0)
		.setAutoCancel(true)
		.setProgress((int)info.totalBytes, (int)info.currentBytes, info.totalBytes == -1)
		.setContentIntent(contentIntent);

		return builder.build();
	}
	
	/**
	 * Builds the same notification as buildProgressNotification except that a single space
	 * separates the title from the percentage.
	 */
	public final Notification buildRunningNotification(DownloadInfo info){		
		
		String title = info.title;
		if (title == null || title.length() == 0) {
			title = context.getResources().getString(
					ResourceIds.string.download_unknown_title);
		}
		
		Intent i = new Intent("net.alnetro.action.DOWNLOAD_NOTIFICATION_CLICKED");
		i.setClassName(context, DownloadReceiver.class.getName());
		i.putExtra("download_id", info._id);
		i.putExtra("status_tag_key", STATUS_RUNNING);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) info._id, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		builder.setContentTitle(title+" "+formatProgress(info.totalBytes, info.currentBytes))
			.setOngoing(true) //can't swipe  
			.setContentText(context.getString(ResourceIds.string.downloading_click_paused))
			.setSmallIcon(this.smallIcon)
			.setWhen(info.lastMod)
			.setDefaults(0)
			.setAutoCancel(true)
			.setProgress((int)info.totalBytes, (int)info.currentBytes, info.totalBytes == -1)
			.setContentIntent(contentIntent);
		
		return builder.build();
	}
	
	/**
	 * Not ongoing, uses all default alerts, and clears the progress bar with setProgress(0, 0,
	 * false); the click carries STATUS_FAILED.
	 */
	public final Notification buildFailedNotification(DownloadInfo info){
		
		String title = info.title;
		if (title == null || title.length() == 0) {
			title = context.getResources().getString(
					ResourceIds.string.download_unknown_title);
		}
		
		Intent i = new Intent("net.alnetro.action.DOWNLOAD_NOTIFICATION_CLICKED");
		i.setClassName(context, DownloadReceiver.class.getName());
		i.putExtra("download_id", info._id);
		i.putExtra("status_tag_key", STATUS_FAILED);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) info._id, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		
		builder.setContentTitle(title)
        .setOngoing(false) //can swipe
		.setContentText(context.getString(ResourceIds.string.download_failed_click_restart))
		.setSmallIcon(this.smallIcon)
		.setWhen(info.lastMod)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setProgress(0, 0, false)
		.setContentIntent(contentIntent);
	
        return builder.build();
	}

	/**
	 * Like the failed notification but silent (defaults 0), and the click carries STATUS_PAUSED.
	 */
	public final Notification buildPausedNotification(DownloadInfo info){
		
		String title = info.title;
		if (title == null || title.length() == 0) {
			title = context.getResources().getString(
					ResourceIds.string.download_unknown_title);
		}
		
		Intent i = new Intent("net.alnetro.action.DOWNLOAD_NOTIFICATION_CLICKED");
		i.setClassName(context, DownloadReceiver.class.getName());
		i.putExtra("download_id", info._id);
		i.putExtra("status_tag_key", STATUS_PAUSED);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) info._id, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentTitle(title)
		.setOngoing(false) //can swipe
		.setContentText(context.getString(ResourceIds.string.download_paused_click_restart))
		.setSmallIcon(this.smallIcon)
		.setWhen(info.lastMod)
		.setAutoCancel(true)
		.setDefaults(0)
		.setProgress(0, 0, false)
		.setContentIntent(contentIntent);

        return builder.build();
	}
		
	
	
	/**
	 * info._data must hold the file path, since it is wrapped in a File at once and turned into a
	 * content Uri through CacheDirectory.
	 */
	public final Notification buildCompleteNotification(DownloadInfo info) {
		
		String title = info.title;
		if (title == null || title.length() == 0) {
			title = context.getResources().getString(
					ResourceIds.string.download_unknown_title);
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The file is opened through a content Uri with read permission granted, using the
		// download's MIME type to pick the viewer.
		i.setDataAndType(CacheDirectory.getContentUri(context, new File(info._data)), info.mimeType);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.putExtra("status_tag_key", STATUS_SUCCESSFUL);
		// The request code is a fixed resource id rather than the download id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ResourceIds.string.app_name, i, PendingIntent.FLAG_ONE_SHOT);
		
		
		// A new builder is used here, so none of the shared builder's ongoing flag or progress
		// settings are carried into this notification.
		NotificationCompat.Builder largeBuilder = new NotificationCompat.Builder(context);
		largeBuilder.setSmallIcon(this.smallIcon)
		.setContentTitle(title+context.getString(ResourceIds.string.download_complete))
		.setContentText(context.getString(ResourceIds.string.click_install))
		.setOngoing(false)//can swipe
		.setAutoCancel(true)
		.setProgress(0, 0, false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setContentIntent(contentIntent);

		return largeBuilder.build();

	}


	
	/**
	 * Returns the whole percent, rounded down, for example total 200 and current 50 give "25%"; a
	 * total of 0 or -1 gives "".
	 */
	private static String formatProgress(long total, long current){
		if(total <= 0) {
			return "";
		}
		long p = 100 * current / total;
		return p+"%";
	}
	

	/**
	 * Only notifications built after this call use the new icon.
	 */
	public final void useDefaultIcon() {
		this.smallIcon = R.drawable.ic_push;
	}

}
