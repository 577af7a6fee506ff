package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

/**
 * Adds or removes the day number (dayIndex+1) in selectedDays so that each day appears at most
 * once.
 */
final class WeekdayCheckListener implements CompoundButton.OnCheckedChangeListener {
    final JukeSetDateAdapter owner;
    final int dayIndex;

    WeekdayCheckListener(JukeSetDateAdapter owner, int day) {
        this.owner = owner;
        dayIndex = day;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // The contains check keeps duplicates out, which would otherwise repeat digits in the
            // policy string.
            if (!this.owner.selectedDays
                    .contains(Integer.valueOf(this.dayIndex + 1))) {
                JukeSetDateAdapter adapter = this.owner;
                Integer day = Integer.valueOf(1 + this.dayIndex);
                adapter.selectedDays.add(day);
            }
        } else {
            if (!this.owner.selectedDays
                    .contains(Integer.valueOf(1 + this.dayIndex))) {
                return;
            }
            JukeSetDateAdapter adapter = this.owner;
            Integer day = Integer.valueOf(1 + this.dayIndex);
            // Removes by Integer object value, not by index, because remove(Object) is chosen for
            // an Integer argument.
            adapter.selectedDays.remove(day);
        }
    }
}
