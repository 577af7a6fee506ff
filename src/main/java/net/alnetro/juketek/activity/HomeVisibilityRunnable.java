/*
 * Shows or hides the home tab's offline tip according to the flag fixed at construction.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class HomeVisibilityRunnable implements Runnable {
	final HomeTabActivity activity;
	/**
	 * True makes the tip visible; false removes it.
	 */
	final boolean visible;

	HomeVisibilityRunnable(HomeTabActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	public final void run() {
		if (visible) {
			this.activity.offlineTips.setVisibility(View.VISIBLE);
		} else {
			// The tip takes no layout space while hidden.
			this.activity.offlineTips.setVisibility(View.GONE);
		}
	}
}
