package net.alnetro.juketek.fragment;

import net.alnetro.juketek.bean.RosterItemDB;

/**
 * Runs on the UI thread and refreshes one device row in DeviceFragment's adapter.
 */
final class DeviceUpdateRunnable implements Runnable {
	final RosterItemDB item;
	final DeviceConfigListener listener;

	public final void run() {
		listener.device.deviceAdapter.updateItem(item);
	}

	DeviceUpdateRunnable(DeviceConfigListener deviceconfiglistener, RosterItemDB rosteritemdb) {
		listener = deviceconfiglistener;
		item = rosteritemdb;
	}
}
