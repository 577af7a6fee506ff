package net.alnetro.linkus.sdk.manager;

import net.alnetro.linkus.sdk.bean.RosterItem;

import org.jivesoftware.smack.packet.Presence;

/** Presence of roster items. */
public class PresenceManager {
	private PresenceManager() {
	}

	/** Whether the item's device was last heard as available. */
	public static boolean isAvailable(RosterItem item) {
		// A null item counts as not available. The comparison is against the enum's name,
		// "available".
		return item != null && Presence.Type.available.name().equals(item.presenceType);
	}
}
