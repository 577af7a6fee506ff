package net.alnetro.linkus.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Every method reads the active network again on each call, so no result is held between calls.
 */
public final class NetworkHelper {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as no active network, so
		// isNetworkAvailable then returns false and getNetworkType returns -1.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Whether the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager.TYPE_* of the active network (1 is Wi-Fi), or -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? -1 : info.getType();
	}
}
