/*
 * Refreshes one device's work status in MainFragment's grid adapter. MainConfigListener posts it
 * to the UI thread, and it reaches the fragment through that listener.
 */
package net.alnetro.juketek.fragment;

import net.alnetro.juketek.bean.RosterItemDB;

final class MainUpdateRunnable implements Runnable {
	final RosterItemDB item;
	final MainConfigListener listener;

	public final void run() {
		listener.fragment.gridAdapter.updateWorkStatus(item);
	}

	MainUpdateRunnable(MainConfigListener listener, RosterItemDB item) {
		this.listener = listener;
		this.item = item;
	}
}
