package net.alnetro.juketek.activity;

/**
 * Refreshes the unread count. It is posted from HomeSuccessListener2 through runOnUiThread.
 */
final class HomeRefreshRunnable implements Runnable {
	final HomeSuccessListener2 parent;

	HomeRefreshRunnable(HomeSuccessListener2 parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.activity.new UnreadCountTask().startLoading();
	}
}
