/*
 * Renames the group at a fixed index with the name typed in the dialog. The checks are the same as
 * for creating a group: a name that is empty after trimming, or equal to the no_group string, is
 * refused with a message.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import net.alnetro.juketek.R;

final class GroupModifyClickListener implements DialogInterface.OnClickListener {
    private final EditGroupActivity activity;
    private final int index;

    GroupModifyClickListener(EditGroupActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = activity.groupNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            activity.showToast(R.string.plz_input_group_name);
        } else if (newName.equals(activity.getString(R.string.no_group))) {
            activity.showToastMessage(activity.getString(R.string.ungrouped_name_not_allowed,
                    activity.getString(R.string.no_group)));
        } else {
            if (newName.length() > 0) {
                // An index at or beyond the size of groupNames does nothing. A modify request
                // carries both the old and the new name.
                if (index < activity.groupNames.size()) {
                    ModifyGroup group = new ModifyGroup(activity.groupNames.get(index), newName,
                            ModifyGroup.Type.modify);
                    activity.new ModifyGroupTask(group).startLoading();
                }
            }
        }
    }
}
