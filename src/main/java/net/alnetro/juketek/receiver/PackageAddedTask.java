package net.alnetro.juketek.receiver;

import android.content.Context;
import android.content.Intent;

import net.alnetro.juketek.bean.ApkVersionInfo;
import net.alnetro.juketek.skin.ApkVersionCache;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.SystemHelper;

final class PackageAddedTask implements Runnable {
	final Intent intent;
	final Context context;
	final PackageAddedReceiver receiver;

	PackageAddedTask(PackageAddedReceiver receiver, Intent intent,
			Context context) {
		this.receiver = receiver;
		this.intent = intent;
		this.context = context;
	}

	public final void run() {
		// Only acts when the added package's data string ends with this app's package name.
		if (intent.getDataString().endsWith(context.getPackageName())) {
			ApkVersionInfo apkVersion = AccountManager.getInstance()
					.getApkVersionInfo();
			// The saved version info and its download are dropped once the installed version code
			// has reached it, e.g. saved 12 with installed 12 or 13; otherwise it is kept.
			if (apkVersion != null
					&& apkVersion.version_code <= SystemHelper
							.getAppVersionCode(context, context.getPackageName())) {
				ApkVersionCache.getInstance().cancelDownload(apkVersion);
				AccountManager.getInstance().clearApkVersionInfo();
			}
		}
	}

}
