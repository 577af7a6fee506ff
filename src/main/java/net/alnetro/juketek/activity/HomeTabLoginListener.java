/*
 * Success callback that ignores its result and posts a HomeRefreshRunnable to the UI thread, which
 * starts a new unread-count task.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class HomeTabLoginListener implements SuccessListener {
	final HomeTabActivity activity;

	HomeTabLoginListener(HomeTabActivity activity) {
		this.activity = activity;
	}

	public final void onSuccess(Object isSuccess) {
		this.activity.runOnUiThread(new HomeRefreshRunnable(this));
	}
}
