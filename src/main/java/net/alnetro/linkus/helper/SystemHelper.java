/*
 * Wraps common Android system calls: querying the foreground task and installed-package details,
 * and launching the installer, phone and settings screens through intents. The lookup methods
 * catch failures and return null, an empty string or 0 instead of throwing. Launchers started from
 * a plain Context add FLAG_ACTIVITY_NEW_TASK, while the phone methods take an Activity and do not.
 */
package net.alnetro.linkus.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.List;

import net.alnetro.linkus.sdk.LinkusLogger;

public class SystemHelper {
	private static LinkusLogger logger = LinkusLogger.getLogger(SystemHelper.class.getSimpleName());

	public static String getTopPackageName(Context context) {
		String topPackageName = null;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the front task, so index 0 is the top one. Null is
		// returned when the list is empty.
		List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
		if (taskInfos != null && taskInfos.size() > 0) {
			RunningTaskInfo runningTaskInfo = taskInfos.get(0);
			topPackageName = runningTaskInfo.topActivity.getPackageName();
			logger.d("top app = "+runningTaskInfo.topActivity.toString());
		}
		logger.d("top app = "+topPackageName);
		return topPackageName;
	}

	public static String getAppLabel(Context context, String packageName) {
		String appLabel = "";
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				// Resolves the package's ACTION_MAIN activity. If nothing resolves, the null
				// result throws inside the try and the label stays empty.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.setPackage(packageName);
				appLabel = pm.resolveActivity(mainIntent, 0).loadLabel(pm).toString();
			} catch (Exception e) {

			}
		}
		return appLabel;
	}

	public static String getAppVersionName(Context context, String packageName) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				// Any lookup failure, such as a package that is not installed, leaves the
				// empty-string default.
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				versionName = packageInfo.versionName;
			} catch (Exception e) {

			}
		}
		return versionName;
	}

	public static int getAppVersionCode(Context context, String packageName) {
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				// Returns 0 when the package cannot be found.
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				versionCode = packageInfo.versionCode;
			} catch (Exception e) {

			}
		}
		return versionCode;
	}

	public static void installApk(Context context, String apkFilePath) {
		// Null arguments or a file that does not exist end the call silently, with no intent sent.
		if (context == null || apkFilePath == null) {
			return ;
		}
		File apkFile = new File(apkFilePath);
		if (!apkFile.exists()) {
			return ;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(CacheDirectory.getContentUri(context, apkFile), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity, and starting from a non-Activity
		// context requires a new task; the installer is granted read access to the file.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	public static void callPhone(Activity activity, final String phoneNum) {
		// ACTION_CALL places the call at once, while dialPhone's ACTION_DIAL only opens the dialer
		// with the number filled in.
		activity.startActivity(new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum)));
	}

	public static void dialPhone(Activity activity, final String phoneNum) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNum)));
	}

	public static void openWifiSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openAppOpsSettings(Context context) {
		// The app-ops screen is reached through a raw action string. When starting it throws, the
		// general application settings list is opened instead, and a failure there reaches the
		// caller.
		try {
			Intent intent = new Intent("android.settings.APP_OPS_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}


}
