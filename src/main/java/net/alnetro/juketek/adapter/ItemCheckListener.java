/*
 * Keeps DeviceControlAdapter's selectedPositions in step with the checkbox of one row, identified
 * by the position given when the listener was created.
 */
package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DeviceControlAdapter owner;

    final int position;

    ItemCheckListener(DeviceControlAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The contains checks keep each position in the collection at most once when a box is
        // toggled repeatedly.
        if(!isChecked && this.owner.selectedPositions.contains(this.position)) {
            this.owner.selectedPositions.remove(this.position);
        } else if(isChecked && !this.owner.selectedPositions.contains(this.position)) {
            this.owner.selectedPositions.add(Integer.valueOf(this.position));
        }

    }
}
