/*
 * Reacts to a choice in a device's group menu. Only the move-group entry acts, opening group
 * selection for the bound device through DeviceListAdapter.
 */
package net.alnetro.juketek.adapter;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RosterItemDB;
import net.alnetro.juketek.listener.OnIndexChangedListener;

final class GroupMenuListener implements OnIndexChangedListener {
    final DeviceListAdapter owner;
    final RosterItemDB item;

    GroupMenuListener(DeviceListAdapter owner, RosterItemDB item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onIndexChanged(int index) {
        switch(index) {
            case R.id.move_group:
                owner.openGroupSelect(item);
                break;
            // Any other menu id is ignored.
            default:
                break;
        }
    }
}
