/*
 * Central point for downloads: a lazily created singleton that runs download tasks on a fixed pool
 * of three threads and turns each lifecycle event into a system notification plus callbacks to
 * registered listeners. Every notify method takes a DownloadInfo and does nothing on null. When
 * the download's visibility equals VISIBILITY_VISIBLE, it posts or clears a notification keyed by
 * the download's id, then calls every listener in registration order. On completion with openView
 * set, it instead clears the notification and launches a viewer for the file. It also answers
 * network-state queries and returns two fixed size limits.
 */
package net.alnetro.linkus.helper.download;

import static android.app.DownloadManager.Request.VISIBILITY_VISIBLE;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.alnetro.linkus.helper.CacheDirectory;

/**
 * 统一提交下载任务，通知UI刷新，以及打开下载完成的文件
 */
class DownloadManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DownloadManager instance;

    /**
     * Whatever context reaches the first getInstance call is kept for the singleton's lifetime;
     * contexts passed later are ignored.
     */
    private Context context;
    private NotificationManager notificationManager;
    private DownloadNotificationBuilder notificationBuilder;
    /**
     * Three threads means at most three submitted tasks run at once; further tasks wait in the
     * pool's queue.
     */
    private ExecutorService executor;     //download executor
    /**
     * Copy-on-write lets listeners be added or removed while a notify loop is iterating, without a
     * ConcurrentModificationException; each loop sees a snapshot.
     */
    private List<DownloadListener> listeners;

    protected DownloadManager(Context context) {
        this.context = context;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new DownloadNotificationBuilder(context);
        executor = Executors.newFixedThreadPool(3);
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from both constructing it.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 2048 × 1024 × 1024 = 2,147,483,648 bytes (2 GiB); the L suffix keeps the multiplication in
     * long, since this value is one past Integer.MAX_VALUE.
     */
    public static Long getFileSizeLimitLarge() {
        return 2048L * 1024 * 1024;
    }

    /**
     * 1024 × 1024 × 1024 = 1,073,741,824 bytes (1 GiB).
     */
    public static Long getFileSizeLimitSmall() {
        return 1024L * 1024 * 1024;
    }

    /**
     * Throws NameNotFoundException when no installed package has that name, rather than returning
     * false.
     */
    public final boolean isPackageOwnedByUid(int uid, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    /**
     * Check network roaming state.
     */
    public final boolean isRoaming() {
        // A missing connectivity service is reported as not roaming.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return false;
        }

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // Only a mobile-type active network can be roaming; with no active network or on Wi-Fi the
        // result is false.
        boolean isMobile = activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Short-circuit evaluation means the telephony service is only queried when the active
        // network is mobile.
        boolean isRoaming = isMobile && telephonyManager.isNetworkRoaming();
        if (isRoaming) {
            Log.v("DownloadManager", "network is roaming");
        }
        return isRoaming;
    }

    /**
     * Returns a boxed ConnectivityManager type constant, or null when there is no connectivity
     * service or no active network, so callers must null-check before unboxing.
     */
    public final Integer getActiveNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null) {
            Log.v("DownloadManager", "network is not available");
            return null;
        }

        return activeInfo.getType();
    }


    /**
     * Callers pass the download's _id cast to int, so every event for one download replaces the
     * same notification instead of stacking new ones.
     */
    private void notifyNotification(int notificationId, Notification notification) {
        notificationManager.notify(notificationId, notification);
    }

    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /*****************************
     * -----------------------------------Events--------------------
     * ****************************/

    /**
     * Download started event.
     */
    public final void notifyDownloadStarted(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // Only downloads whose visibility is exactly VISIBILITY_VISIBLE get a notification;
            // listeners are called either way.
            if (downloadInfo.visibility == VISIBILITY_VISIBLE) {
                Notification notification = notificationBuilder.buildRunningNotification(downloadInfo);
                notifyNotification((int) downloadInfo._id, notification);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadStarted(downloadInfo);
            }
        }
    }

    /**
     * Download paused event.
     */
    public final void notifyDownloadPaused(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.visibility == VISIBILITY_VISIBLE) {
                Notification notification = notificationBuilder.buildPausedNotification(downloadInfo);
                notifyNotification((int) downloadInfo._id, notification);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadPaused(downloadInfo);
            }
        }
    }

    /**
     * Download queued event.
     */
    public final void notifyDownloadQueued(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.visibility == VISIBILITY_VISIBLE) {
                // A queued download is shown with the same paused-style notification as
                // notifyDownloadPaused.
                Notification notification = notificationBuilder.buildPausedNotification(downloadInfo);
                notifyNotification((int) downloadInfo._id, notification);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadQueued(downloadInfo);
            }
        }
    }

    /**
     * Download completed event.
     */
    public final void notifyDownloadCompleted(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            // With openView set, the notification is removed and the file is opened directly, so
            // no completion notification is built for that download.
            if (downloadInfo.openView) {
                cancelNotification((int) downloadInfo._id);
                File sdcard = new File(downloadInfo._data);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The _data path is treated as a local file path, handed on as a content Uri that
                // the viewer may read; the mime type chooses which app handles the view.
                intent.setDataAndType(CacheDirectory.getContentUri(context, sdcard), downloadInfo.mimeType);
                // NEW_TASK is required to start an activity from a non-Activity context, and the
                // read grant lets the viewer app open the content Uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing handler for the mime type is only logged, so the listener loop
                    // below still runs.
                    Log.w("DownloadManager", "no app opens " + downloadInfo.mimeType);
                }
            } else {
                if (downloadInfo.visibility == VISIBILITY_VISIBLE) {
                    Notification notification = notificationBuilder.buildCompleteNotification(downloadInfo);
                    notifyNotification((int) downloadInfo._id, notification);
                }
            }
            // Listeners hear about completion whether the file was opened or a notification was
            // posted.
            for (final DownloadListener listener : listeners) {
                listener.onDownloadCompleted(downloadInfo);
            }
        }
    }

    /**
     * Download failed event.
     */
    public final void notifyDownloadFailed(DownloadInfo info) {
        if (info != null) {
            if (info.visibility == VISIBILITY_VISIBLE) {
                Notification notification = notificationBuilder.buildFailedNotification(info);
                notifyNotification((int) info._id, notification);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadFailed(info);
            }
        }
    }

    /**
     * Download progress event.
     */
    public final void notifyDownloadProgress(DownloadInfo info) {
        if (info != null) {
            if (info.visibility == VISIBILITY_VISIBLE) {
                Notification notification = notificationBuilder.buildProgressNotification(info);
                notifyNotification((int) info._id, notification);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadProgress(info);
            }
        }
    }

    /**
     * Download cancelled event.
     */
    public final void notifyDownloadCancelled(DownloadInfo info) {
        if (info != null) {
            // Cancellation removes the notification outright rather than posting a final state.
            if (info.visibility == VISIBILITY_VISIBLE) {
                cancelNotification((int) info._id);
            }
            for (DownloadListener listener : listeners) {
                listener.onDownloadCancelled(info);
            }
        }
    }

    /*****************************
     * -----------------------------------helper--------------------
     * ****************************/

    public final void addListener(DownloadListener listener) {
        // Null is ignored, but duplicates are not checked, so adding the same listener twice makes
        // it receive each event twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final void removeListener(DownloadListener listener) {
        // List.remove deletes only the first matching entry, so a listener added twice stays
        // registered once.
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The pool calls the Thread's run method on one of its own threads; start is never called on
     * the Thread itself.
     */
    public final void submitTask(Thread task) {
        executor.submit(task);
    }

    public final DownloadNotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }
}
