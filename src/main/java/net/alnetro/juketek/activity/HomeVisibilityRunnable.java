package net.alnetro.juketek.activity;

/**
 * Shows or hides the offline tip. It must run on the UI thread because it touches a view.
 */
final class HomeVisibilityRunnable implements Runnable {
	final HomeTabActivity activity;
	final boolean visible;

	HomeVisibilityRunnable(HomeTabActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	public final void run() {
		if (visible) {
			// 0 is View.VISIBLE.
			this.activity.offlineTips.setVisibility(0);
		} else {
			// 8 is View.GONE, so the tip takes no layout space while hidden.
			this.activity.offlineTips.setVisibility(8);
		}
	}
}
