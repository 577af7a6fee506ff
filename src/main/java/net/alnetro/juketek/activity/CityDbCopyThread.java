package net.alnetro.juketek.activity;

import android.content.Context;
import android.os.Environment;

import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.helper.CacheDirectory;

/**
 * Copies City.db into the app's databases directory once, off the UI thread.
 */
final class CityDbCopyThread extends Thread {

	final SplashActivity activity;

	CityDbCopyThread(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!AccountManager.getInstance().isCityDatabaseInit()) {
			Context context = activity.getApplicationContext();
			// The path resolves to /data/data/<package>/databases. The flag is set only when the
			// copy reports success, so a failed copy is tried again on the next launch.
			if (CacheDirectory.copyDatabase(context, "/data" + Environment.getDataDirectory().getAbsolutePath() + "/"
					+ context.getPackageName() + "/databases", "City.db")) {
				AccountManager.getInstance().markCityDatabaseInit();
			}
		}
	}

}
