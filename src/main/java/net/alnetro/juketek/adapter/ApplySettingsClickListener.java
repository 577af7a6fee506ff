package net.alnetro.juketek.adapter;

import android.view.View;

/**
 * Builds a weekday policy from the owner's selected days and creates a SetPolicyTask for each
 * checked entry.
 */
final class ApplySettingsClickListener implements View.OnClickListener {
    final RosterExpandableAdapter owner;

    ApplySettingsClickListener(RosterExpandableAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The day numbers are joined with no separator, so days 1, 3 and 5 become "135".
        String str = "";
        for (int i = 0; i < this.owner.selectedDays.size(); i++) {
            str = str + String.valueOf(this.owner.selectedDays.get(i));
        }
        for (String key : this.owner.checkedState.keySet()) {
            if ((Boolean) this.owner.checkedState.get(key)) {
                String policy = "{\"weekday\":\"" + str + "\"}";
                // The task is only constructed here. startLoading is never called on it, so no
                // request is sent.
                this.owner.new SetPolicyTask(Integer.parseInt(key), policy);
            }
        }
    }
}
