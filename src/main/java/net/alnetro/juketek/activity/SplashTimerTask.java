/*
 * Timer task that hands control to the UI thread by sending message 3 to the splash handler.
 */
package net.alnetro.juketek.activity;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {

	final SplashActivity activity;

	SplashTimerTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(3);
	}

}
