/*
 * Acts on message 3 from the splash timer. A logged-in user marks the core service initialized and
 * goes home; otherwise the login screen opens and the splash finishes. Other messages are ignored.
 */
package net.alnetro.juketek.activity;

import android.os.Handler;
import android.os.Message;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.service.CoreService;

/**
 * 欢迎页面本地Handler
 *
 */
final class SplashHandler extends Handler {

	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 3) {
			if (LinkusApplication.isLogined()) {
				CoreService.setInitialized(true);
				activity.goHomeAndFinish();
			} else {
				activity.goLogin();
				activity.finish();
			}
		}
	}
}
