/*
 * Posts a notification under id 4 saying nearby devices were discovered; tapping it opens
 * OnboardingActivity in a new task. WifiScanTask supplies the service whose application context
 * builds it.
 */
package net.alnetro.juketek.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.OnboardingActivity;
import net.alnetro.juketek.util.NotificationHelper;

final class DiscoveryNotifyTask implements Runnable {

	final WifiScanTask wifiScanTask;
	
	DiscoveryNotifyTask(WifiScanTask wifiScanTask) {
		this.wifiScanTask = wifiScanTask;
	}

	@Override
	public final void run() {
		NotificationHelper helper = NotificationHelper.getInstance();
		Context context = wifiScanTask.service.getApplicationContext();
		Intent intent = new Intent(context, OnboardingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The app_name resource id doubles as the request code, and FLAG_ONE_SHOT lets the pending
		// intent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_ONE_SHOT);
		// Auto-cancel clears the notification on tap; vibration and sound are off, and only the
		// default lights remain.
		Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_push)
				.setContentTitle(context.getString(R.string.discover_devices))
				.setContentText(context.getString(R.string.discover_devices_notification)).setOngoing(false)
				.setAutoCancel(true).setVibrate(null).setSound(null).setDefaults(Notification.DEFAULT_LIGHTS).setContentIntent(pendingIntent)
				.build();
		helper.postNotification(4, notification);
	}
}
