/*
 * Creates a group from the name typed in the edit-group dialog once the name passes its checks, by
 * starting a ModifyGroupTask with an add request.
 */
package net.alnetro.juketek.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import net.alnetro.juketek.R;

final class GroupCreateClickListener implements DialogInterface.OnClickListener {
    private final EditGroupActivity activity;

    GroupCreateClickListener(EditGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String groupName = activity.groupNameInput.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused as empty, with a prompt.
        if (TextUtils.isEmpty(groupName)) {
            activity.showToast(R.string.plz_input_group_name);
        } else if (groupName.equals(activity.getString(R.string.no_group))) {
            activity.showToastMessage(activity.getString(R.string.ungrouped_name_not_allowed,
                    activity.getString(R.string.no_group)));
        } else {
            // An add request carries no old name, only the new one.
            ModifyGroup group = new ModifyGroup(null, groupName, ModifyGroup.Type.add);
            activity.new ModifyGroupTask(group).startLoading();
        }
    }
}
