/*
 * Waits for CoreService user initialization and gives up if that fails, then looks up each removed
 * item by LID and deletes its row. Any exception is logged and stops the loop, leaving later items
 * in place.
 */
package net.alnetro.juketek.service;

import java.util.ArrayList;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.sdk.bean.RosterItem;

/**
 * Deletes the stored rows of the removed roster items; items not stored are skipped.
 */
final class RosterRemoveTask implements Runnable {

	final CoreService service;
	
	final ArrayList rosterItems;
	
	RosterRemoveTask(CoreService service, ArrayList rosterItems) {
		this.service = service;
		this.rosterItems = rosterItems;
	}

	@Override
	public final void run() {
		try {
			if (!CoreService.waitForUserInit())
				return;
			
			for (RosterItem rosterItem : (ArrayList<RosterItem>) rosterItems) {
				DaoProvider.getRosterDao();
				// The lookup is needed because deletion takes the stored RosterItemDB, not the SDK
				// item.
				RosterItemDB rosterItemDB = RosterItemDao.getRosterItemByLid(rosterItem.LID);
				if (rosterItemDB != null) {
					RosterItemDao.deleteRosterItem(rosterItemDB);
				}
			}
		} catch (Exception e) {
			CoreService.logger.e(e);
		}
	}
	
}
