/*
 * Runs on the UI thread to redraw one device row by asking the activity's adapter to update the
 * given entry.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;

final class ConfigUpdateRunnable implements Runnable {

	final RosterItemDB db;
	final ConfigChangedListener parent;

	ConfigUpdateRunnable(ConfigChangedListener parent, RosterItemDB db) {
		this.parent = parent;
		this.db = db;
	}

	public final void run() {
		this.parent.activity.deviceAdapter.updateItem(db);
	}
}
