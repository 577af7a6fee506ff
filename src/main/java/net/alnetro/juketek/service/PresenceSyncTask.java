/*
 * After login, marks each stored Bluetooth roster device available or unavailable, according to
 * whether the Bluetooth manager reports it connected.
 */
package net.alnetro.juketek.service;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.sdk.manager.ManagerFactory;

import org.jivesoftware.smack.packet.Presence;

final class PresenceSyncTask implements Runnable {

	final LoginSuccessListener loginListener;
	
	PresenceSyncTask(LoginSuccessListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public final void run() {
		DaoProvider.getRosterDao();
		// A set collapses duplicate LIDs, so each device is updated once.
		Set<String> contacts = new HashSet<String>();
		for (RosterItemDB rosterItem : RosterItemDao.getAllRosterItems()) {
			// Only rows flagged isBLEDevice are touched; other roster rows keep their presence.
			if (rosterItem.isBLEDevice()) {
				contacts.add(rosterItem.LID);
			}
		}
		Iterator<String> iter = contacts.iterator();
		while (iter.hasNext()) {
			String lid = iter.next();
			// Presence is written as the enum name, for example "available".
			if (ManagerFactory.getBlueToothDeviceManager().isDeviceConnected(lid)) {
				RosterItemDao.setPresenceType(lid, Presence.Type.available.name());
			} else {
				RosterItemDao.setPresenceType(lid, Presence.Type.unavailable.name());
			}
		}
	}
	
}
