/*
 * Refreshes one device row in DeviceFragment's adapter. DeviceConfigListener posts it to the UI
 * thread, and it reaches the fragment through that listener.
 */
package net.alnetro.juketek.fragment;

import net.alnetro.juketek.bean.RosterItemDB;

final class DeviceUpdateRunnable implements Runnable {
	final RosterItemDB item;
	final DeviceConfigListener listener;

	public final void run() {
		listener.fragment.deviceAdapter.updateItem(item);
	}

	DeviceUpdateRunnable(DeviceConfigListener listener, RosterItemDB item) {
		this.listener = listener;
		this.item = item;
	}
}
