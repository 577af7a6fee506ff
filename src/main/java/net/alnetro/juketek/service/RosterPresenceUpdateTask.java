/*
 * After user initialization, copies a roster item's presence type and status into its stored row,
 * found by LID, leaving the other columns untouched.
 */
package net.alnetro.juketek.service;

import android.content.ContentValues;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.sdk.bean.RosterItem;

final class RosterPresenceUpdateTask implements Runnable {

	final CoreService service;
	
	final RosterItem rosterItem;
	
	RosterPresenceUpdateTask(CoreService service, RosterItem rosterItem) {
		this.service = service;
		this.rosterItem = rosterItem;
	}

	@Override
	public final void run() {
		try {
			if (!CoreService.waitForUserInit())
				return;
			
			DaoProvider.getRosterDao();
			// Converting to RosterItemDB supplies the LID and the presence fields in stored form.
			RosterItemDB rosterItemDB = new RosterItemDB(rosterItem);
			ContentValues values = new ContentValues();
			values.put("presence_type", rosterItemDB.presenceType);
			values.put("presence_status", rosterItemDB.presenceStatus);
			RosterItemDao.updateRosterItem(rosterItemDB.LID, values);
		} catch (Exception e) {
			// Any exception is logged and the update is dropped.
			CoreService.logger.e(e);
		}
	}
	
}
