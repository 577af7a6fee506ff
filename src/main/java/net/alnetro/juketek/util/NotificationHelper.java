/*
 * Wraps the system NotificationManager in a lazily built singleton tied to the application
 * context, and on Android 8 and later creates the one channel the alarm notifications use.
 * showAlarmNotification posts under the alarm's _id cast to int. The same id later cancels it
 * through cancelNotification, and a second alarm with that id replaces the first.
 */
package net.alnetro.juketek.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.AuthAcceptActivity;
import net.alnetro.juketek.activity.NotifiActivity;
import net.alnetro.juketek.bean.AlarmInfo;

/**
 * Posts and cancels the app's notifications. An alarm notification has the alarm's id, so it can
 * be cancelled when the alarm is handled.
 */
public final class NotificationHelper {

	private static final String CHANNEL_ID = "linkus";

	private static NotificationHelper instance;

	private final NotificationManager notificationManager;

	private NotificationHelper(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper(LinkusApplication.getInstance());
		}
		return instance;
	}

	public void postNotification(int id, Notification notification) {
		notificationManager.notify(id, notification);
	}

	public void cancelNotification(int id) {
		notificationManager.cancel(id);
	}

	public void cancelAllNotifications() {
		notificationManager.cancelAll();
	}

	/**
	 * A tap opens the invite for an authorisation invite, and the message list otherwise.
	 */
	public void showAlarmNotification(Context context, AlarmInfo alarmInfo, String title) {
		Intent intent;
		if (alarmInfo.type == AlarmInfo.Type.AUTH_INVITE) {
			intent = new Intent(context, AuthAcceptActivity.class);
			intent.putExtra("alarm_info_id", alarmInfo._id);
		} else {
			intent = new Intent(context, NotifiActivity.class);
		}
		// NEW_TASK lets the intent start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The alarm id doubles as the request code, so each alarm gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes only that alarm's extras. The cast keeps only the low 32
		// bits of the long id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) alarmInfo._id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Before Android 8 the builder without a channel is used, since the channel constructor
		// does not exist there.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		Notification notification = builder.setSmallIcon(R.drawable.ic_push)
				.setContentTitle(title)
				.setContentText(alarmInfo.text)
				.setWhen(alarmInfo.time)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent)
				.build();
		postNotification((int) alarmInfo._id, notification);
	}
}
