package net.alnetro.juketek.activity;

/**
 * Refreshes the unread count. It is posted from HomeTabLoginListener through runOnUiThread.
 */
final class HomeRefreshRunnable implements Runnable {
	final HomeTabLoginListener parent;

	HomeRefreshRunnable(HomeTabLoginListener parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.activity.new UnreadCountTask().startLoading();
	}
}
