/*
 * Opens a group's edit dialog from a row tap: any delete buttons are hidden first, then the list
 * position is shifted down by one, so position 1 gives index 0.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.AdapterView;

final class EditGroupItemClickListener implements AdapterView.OnItemClickListener {
    private final EditGroupActivity activity;

    EditGroupItemClickListener(EditGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.groupAdapter.hideDeleteButtons();
        activity.showEditGroupDialog(position - 1);
    }
}
