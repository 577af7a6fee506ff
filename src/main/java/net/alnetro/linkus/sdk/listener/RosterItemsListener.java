package net.alnetro.linkus.sdk.listener;

import java.util.ArrayList;

import net.alnetro.linkus.sdk.bean.RosterItem;

/** Changes to the user's roster on the cloud, in batches, and presence changes of its items. */
public interface RosterItemsListener {
	void rosterItemAdded(ArrayList<RosterItem> items);

	void rosterItemUpdated(ArrayList<RosterItem> items);

	void rosterItemRemoved(ArrayList<RosterItem> items);

	void presenceChange(RosterItem item);
}
