package net.alnetro.juketek.sync;

import java.util.HashSet;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

/**
 * Keeps the local roster table in step with the server roster.
 */
public final class RosterSyncManager {

	/**
	 * Made lazily under the class lock and never reset.
	 */
	private static RosterSyncManager instance;

	public static synchronized RosterSyncManager getInstance() {
		if (instance == null) {
			instance = new RosterSyncManager();
		}
		return instance;
	}

	/**
	 * Deletes the stored roster items the server roster no longer has (LAN and BLE devices are
	 * never on the server roster, so they stay), then adds the groups that the items carry to the
	 * user's group list.
	 */
	public void cleanStaleRosterItems() {
		// The stored groups are read first and only added to; a group is never removed here, even
		// when all its items are deleted.
		HashSet<String> groups = AccountManager.getInstance().getRosterGroups();
		for (RosterItemDB item : RosterItemDao.getAllRosterItems()) {
			if (!item.isBLEDevice() && !ManagerFactory.getDeviceManager().isLocalDevice(item.LID)
					&& ManagerFactory.getRosterManager().getRosterItem(item.LID) == null) {
				RosterItemDao.deleteRosterItem(item);
			} else {
				groups.addAll(item.groupNames);
			}
		}
		// Saved once after the loop, which also tells the roster group listener.
		AccountManager.getInstance().saveRosterGroups(groups);
	}
}
