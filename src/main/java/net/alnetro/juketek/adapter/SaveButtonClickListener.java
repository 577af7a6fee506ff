/*
 * Joins the picked day numbers with no separator into a JSON policy, then starts one SetPolicyTask
 * for each device whose box is checked.
 */
package net.alnetro.juketek.adapter;

import android.view.View;

final class SaveButtonClickListener implements View.OnClickListener {
    final JukeSetDateAdapter owner;

    SaveButtonClickListener(JukeSetDateAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        String weekdays = "";
        for (int i = 0; i < this.owner.selectedDays.size(); i++) {
            weekdays = weekdays + String.valueOf(this.owner.selectedDays.get(i));
        }
        // Entries stored as false are skipped. Days keep the order they were picked in, so picking
        // Friday then Monday sends {"weekday":"51"}.
        for (String key : this.owner.checkedState.keySet()) {
            if (this.owner.checkedState.get(key)) {
                String policy = "{\"weekday\":\"" + weekdays + "\"}";
                this.owner.new SetPolicyTask(Integer.parseInt(key), policy)
                        .startLoading();
            }
        }
    }
}
