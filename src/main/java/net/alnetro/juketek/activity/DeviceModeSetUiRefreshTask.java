package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.RosterItemDao;

/**
 * Takes the device's stored roster row again, so the config sent to the page next carries its
 * current presence and access level.
 */
final class DeviceModeSetUiRefreshTask implements Runnable {
	final DeviceModeSetActivity activity;

	DeviceModeSetUiRefreshTask(DeviceModeSetActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// If the row is gone from the table, the old device object is kept rather than set to
		// null.
		RosterItemDB item = RosterItemDao.getRosterItemByLid(activity.device.LID);
		if (item != null) {
			activity.device = item;
		}
	}
}
