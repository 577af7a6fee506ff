/*
 * Runnable that shows the given roster item's avatar in the profile screen's avatar image, and
 * skips the update when that image view is null.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.view.avatar.AvatarLoader;

final class VCardAvatarUpdater implements Runnable {

	final RosterItemDB rosterItem;
	final VCardActivity activity;

	VCardAvatarUpdater(VCardActivity activity, RosterItemDB rosterItem) {
		this.activity = activity;
		this.rosterItem = rosterItem;
	}

	@Override
	public final void run() {
		if (activity.avatarImage != null) {
			AvatarLoader.getInstance().displayAvatar(rosterItem, activity.avatarImage);
		}
	}
}
