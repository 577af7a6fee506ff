/*
 * Success callback that ignores its result and posts a HomeDisplayNameRunnable to the UI thread,
 * where the home titles are refreshed.
 */
package net.alnetro.juketek.activity;

import net.alnetro.linkus.sdk.listener.SuccessListener;

final class HomeInfoSuccessListener implements SuccessListener {
	final HomeTabActivity activity;

	HomeInfoSuccessListener(HomeTabActivity activity) {
		this.activity = activity;
	}

	public final void onSuccess(Object isSuccess) {
		this.activity.runOnUiThread(new HomeDisplayNameRunnable(this));
	}
}
