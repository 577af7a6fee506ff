/*
 * Handles a long press on a device row of DeviceListAdapter. In edit mode it either shows a toast
 * saying why the device can't be grouped, or opens the group menu anchored at the row.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.juketek.activity.BaseActivity;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.db.dao.DaoProvider;
import net.alnetro.juketek.db.dao.RosterItemDao;

final class ChildLongClickListener implements View.OnLongClickListener {
    final DeviceListAdapter owner;

    final int groupIndex;

    final int childIndex;

    ChildLongClickListener(DeviceListAdapter owner, int groupIndex, int childIndex) {
        this.owner = owner;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    @Override
    public final boolean onLongClick(View view) {
        String lid = this.owner.getChildItem(this.groupIndex, this.childIndex).LID;
        // Nothing happens unless setGroups made the adapter editable and the row's item exists.
        if(this.owner.editable && this.owner.childItems.get(this.groupIndex) != null && this.owner.childItems.get(this.groupIndex).get(this.childIndex) != null) {
            RosterItemDB item = this.owner.childItems.get(this.groupIndex).get(this.childIndex);
            if(item.isBLEDevice()) {
                ((BaseActivity)this.owner.context).showToast(R.string.bledev_not_grouped);
            } else {
                DaoProvider.getRosterDao();
                // A device with no roster entry for its LID gets a toast instead of the menu.
                if(!RosterItemDao.hasRosterItem(lid)) {
                    ((BaseActivity)this.owner.context).showToast(R.string.local_device_not_support_group);
                } else {
                    this.owner.showGroupMenu(item, view);
                }
            }
        }

        // Returning true in every case consumes the press, so the row's click listener does not
        // also fire.
        return true;
    }
}
