package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state for one roster row into the owner's checkedState map, keyed by row
 * position as a string.
 */
final class DeviceSelectCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RosterExpandableAdapter owner;
    final int position;

    DeviceSelectCheckListener(RosterExpandableAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The key is position plus one, so row 0 is stored under "1". Readers of checkedState must
        // expect keys that start at one.
        this.owner.checkedState.put(String.valueOf(1 + this.position), isChecked);
    }
}
