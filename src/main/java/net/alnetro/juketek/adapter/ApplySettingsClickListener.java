package net.alnetro.juketek.adapter;

import android.view.View;

import net.alnetro.juketek.activity.GuZhangBaoXiuActivity;

/**
 * Joins the owner's selected fault codes and submits them with the checked devices as a repair
 * request of the screen that holds the list.
 */
final class ApplySettingsClickListener implements View.OnClickListener {
    final RosterExpandableAdapter owner;

    ApplySettingsClickListener(RosterExpandableAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The fault codes are joined with no separator, so faults 1, 3 and 4 become "134".
        String faults = "";
        for (int i = 0; i < this.owner.selectedFaults.size(); i++) {
            faults = faults + String.valueOf(this.owner.selectedFaults.get(i));
        }
        ((GuZhangBaoXiuActivity) view.getContext()).submitRepair(this.owner.checkedStates, faults);
    }
}
