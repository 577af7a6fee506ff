/*
 * Hands each package-added broadcast to a PackageAddedTask on TaskEngine, which checks whether
 * this app was the package installed and clears saved version info that is now outdated.
 */
package net.alnetro.juketek.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.alnetro.linkus.sdk.TaskEngine;

/**
 *
 * PackageAddedReceiver
 * 描述: 监听应用安装事件,本应用安装完成后处理已保存的版本信息
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// for udpate app
		PackageAddedTask task = new PackageAddedTask(PackageAddedReceiver.this,
				intent, context);
		TaskEngine.getInstance().submit(task);
	}

}
