/*
 * Adds or updates one device record in the home screen's device adapter, run on the UI thread
 * after HomeCwmprpcListener has changed that record.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;

final class HomeRosterUpdateRunnable implements Runnable {
    private final HomeCwmprpcListener listener;
    private final RosterItemDB rosterItem;

    HomeRosterUpdateRunnable(HomeCwmprpcListener listener, RosterItemDB rosterItem) {
        this.listener = listener;
        this.rosterItem = rosterItem;
    }

    @Override
    public void run() {
        listener.activity.deviceAdapter.addOrUpdateItem(rosterItem);
    }
}
