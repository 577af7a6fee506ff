package net.alnetro.linkus.sdk.listener;

import net.alnetro.linkus.sdk.bean.RosterItem;

/** Changes to devices found on the LAN or paired over Bluetooth, one at a time. */
public interface RosterItemListener {
	/**
	 * Called on pairing success, while the BLE manager's lock is held.
	 */
	void rosterItemAdded(RosterItem item);

	void rosterItemUpdated(RosterItem item);

	void rosterItemRemoved(RosterItem item);

	/**
	 * Called while the BLE manager's lock is held, so it must not wait on another thread that
	 * needs that lock.
	 */
	void presenceChange(RosterItem item);
}
