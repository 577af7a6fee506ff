/*
 * Keeps RosterExpandableAdapter's selectedFaults in step with one fault checkbox. Child position i
 * stands for fault number i + 1, which matches the numbers bindFaultItem adds.
 */
package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

final class FaultCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RosterExpandableAdapter owner;

    final int index;

    FaultCheckListener(RosterExpandableAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(!isChecked) {
            if(this.owner.selectedFaults.contains(Integer.valueOf(this.index + 1))) {
                // Boxing to Integer picks List.remove(Object), so the fault number is removed as a
                // value rather than used as an index.
                this.owner.selectedFaults.remove(new Integer(this.index + 1));
            }
        } else if(!this.owner.selectedFaults.contains(Integer.valueOf(this.index + 1))) {
            this.owner.selectedFaults.add(new Integer(this.index + 1));
        }

    }
}
