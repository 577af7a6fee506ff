/*
 * Waits for user initialization, then adds or updates each received roster item through the
 * service; errors are logged and end the task.
 */
package net.alnetro.juketek.service;

import java.util.ArrayList;

import net.alnetro.juketek.sync.RosterSyncManager;
import net.alnetro.linkus.sdk.bean.RosterItem;

final class RosterAddTask implements Runnable {

	final CoreService service;
	
	final ArrayList rosterItems;
	
	RosterAddTask(CoreService service, ArrayList rosterItems) {
		this.service = service;
		this.rosterItems = rosterItems;
	}

	@Override
	public final void run() {
		try {
			if (!CoreService.waitForUserInit())
				return;
			
			for (RosterItem rosterItem : (ArrayList<RosterItem>) rosterItems) {
				service.addOrUpdateRoster(rosterItem);
			}
			// The first batch after login clears the active flag set by LoginSuccessListener, so
			// stale roster items are cleaned only once.
			if (service.active) {
				service.active = false;
				RosterSyncManager.getInstance().cleanStaleRosterItems();
			}
		} catch (Exception e) {
			CoreService.logger.e(e);
		}
	}
	
}
