package net.alnetro.juketek.service;

import java.util.ArrayList;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.sdk.bean.RosterItem;

/**
 * Re-saves the stored rows for the given roster items; items not yet stored are skipped.
 */
final class RosterUpdateTask implements Runnable {

	final CoreService service;
	
	final ArrayList rosterItems;
	
	RosterUpdateTask(CoreService service, ArrayList rosterItems) {
		this.service = service;
		this.rosterItems = rosterItems;
	}

	@Override
	public final void run() {
		try {
			if (!CoreService.waitForUserInit())
				return;
			
			for (RosterItem rosterItem : (ArrayList<RosterItem>) rosterItems) {
				DaoProvider.getRosterItemDao();
				// Saves the existing database row, so the incoming item's own fields are not
				// written.
				RosterItemDB rosterItemDB = RosterItemDao.findByJid(rosterItem.LID);
				if (rosterItemDB != null) {
					RosterItemDao.save(rosterItemDB);
				}
			}
		} catch (Exception e) {
			CoreService.logger.e(e);
		}
	}
	
}
