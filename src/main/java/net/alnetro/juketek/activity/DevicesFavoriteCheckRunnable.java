/*
 * Looks up the stored roster record for one device by its LID and asks the devices screen to
 * refresh its favorites only when a record exists and is marked favorite.
 */
package net.alnetro.juketek.activity;

import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;
import net.alnetro.linkus.sdk.bean.RosterItem;

final class DevicesFavoriteCheckRunnable implements Runnable {
    private final DevicesActivity activity;
    private final RosterItem item;

    DevicesFavoriteCheckRunnable(DevicesActivity activity, RosterItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        DaoProvider.getRosterDao();
        RosterItemDB dbItem = RosterItemDao.getRosterItemByLid(item.LID);
        // A device with no stored record is treated as not a favorite, so nothing is refreshed.
        if (dbItem != null && dbItem.favorite) {
            activity.refreshFavorites();
        }
    }
}
