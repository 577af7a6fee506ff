/*
 * Keeps the owner's selectedDays in step with one day checkbox and turns the 0-based row position
 * into a day number, so row 0 is 1 and row 6 is 7.
 */
package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

final class WeekdayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final JukeSetDateAdapter owner;
    final int dayIndex;

    WeekdayCheckListener(JukeSetDateAdapter owner, int dayIndex) {
        this.owner = owner;
        this.dayIndex = dayIndex;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A check adds the day only if it is missing, so each day is stored once.
        if (isChecked) {
            if (!this.owner.selectedDays
                    .contains(Integer.valueOf(this.dayIndex + 1))) {
                this.owner.selectedDays.add(Integer.valueOf(1 + this.dayIndex));
            }
        } else {
            if (!this.owner.selectedDays
                    .contains(Integer.valueOf(1 + this.dayIndex))) {
                return;
            }
            // Integer.valueOf makes this List.remove(Object), which deletes the day value rather
            // than the element at that index.
            this.owner.selectedDays.remove(Integer.valueOf(1 + this.dayIndex));
        }
    }
}
