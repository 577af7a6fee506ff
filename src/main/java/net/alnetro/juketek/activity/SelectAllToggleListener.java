/*
 * Toggles selection in the centralized control list, using the button's current label as the
 * state. When the label reads select-all, online devices are selected and the label flips to
 * select-none. Otherwise the selection is cleared and the label flips back to select-all.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class SelectAllToggleListener implements View.OnClickListener {
    final CentralizedControlActivity activity;

    SelectAllToggleListener(CentralizedControlActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(activity.funcTextView.getText().equals(activity.getString(R.string.select_all))){
            activity.setFunText(R.string.select_none);
            activity.adapter.selectOnlineDevices();
            return;
        }
        activity.setFunText(R.string.select_all);
        activity.adapter.clearSelection();
    }
}
