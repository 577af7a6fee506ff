package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state for one roster row into the owner's checkedStates map, keyed by row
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
        // The key is the row position, the device index the adapter and its save listener use.
        this.owner.checkedStates.put(String.valueOf(this.position), isChecked);
    }
}
