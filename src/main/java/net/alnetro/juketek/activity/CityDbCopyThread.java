package net.alnetro.juketek.activity;

import android.content.Context;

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
			// The path is the app's databases directory. The flag is set only when the
			// copy reports success, so a failed copy is tried again on the next launch.
			if (CacheDirectory.copyDatabase(context, context.getDatabasePath("City.db").getParent(), "City.db")) {
				AccountManager.getInstance().markCityDatabaseInit();
			}
		}
	}

}
