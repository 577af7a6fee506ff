/*
 * Runnable that writes the roster item's display name into the profile screen's nickname text, and
 * does nothing when that view is null.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;

final class VCardNicknameUpdater implements Runnable {

	final RosterItemDB rosterItem;
	final VCardActivity activity;

	VCardNicknameUpdater(VCardActivity activity, RosterItemDB rosterItem) {
		this.activity = activity;
		this.rosterItem = rosterItem;
	}

	@Override
	public final void run() {
		if (activity.nicknameText != null) {
			activity.nicknameText.setText(rosterItem.displayName);
		}
	}
}
