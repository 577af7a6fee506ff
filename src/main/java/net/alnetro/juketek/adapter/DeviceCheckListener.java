/*
 * Records the checkbox state of one device row under the row's index as a string, which is the key
 * SaveButtonClickListener reads to choose which devices get the policy.
 */
package net.alnetro.juketek.adapter;

import android.widget.CompoundButton;

final class DeviceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final JukeSetDateAdapter owner;
    final int deviceIndex;

    DeviceCheckListener(JukeSetDateAdapter owner, int deviceIndex) {
        this.owner = owner;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.owner.checkedState.put(String.valueOf(deviceIndex), isChecked);
    }
}
