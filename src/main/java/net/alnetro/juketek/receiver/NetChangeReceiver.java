/*
 * Starts CoreService when a broadcast arrives while a network is available, so that CoreService's
 * start command retries the login; otherwise it only logs the disconnection.
 */
package net.alnetro.juketek.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alnetro.juketek.service.CoreService;
import net.alnetro.linkus.helper.NetworkHelper;
import net.alnetro.linkus.sdk.LinkusLogger;

/**
 *
 * NetChangeReceiver
 * 描述: 网络改变处理广播接收器
 */
public class NetChangeReceiver extends BroadcastReceiver {
	private static LinkusLogger logger = LinkusLogger.getLogger(NetChangeReceiver.class
			.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.i("NetChangeReceiver...");
		if (NetworkHelper.isNetworkAvailable(context)) {
			Intent myIntent = new Intent(context, CoreService.class);
			// If CoreService is already running, startService does not create a second one; it
			// only delivers another onStartCommand, which queues a new RecoverLoginTask.
			context.startService(myIntent);
		} else {
			logger.e("NetWork disconnect");
		}
	}

}
