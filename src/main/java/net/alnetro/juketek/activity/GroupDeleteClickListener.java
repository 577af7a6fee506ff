/*
 * Each delete button keeps the position it was bound to and, on click, starts a ModifyGroupTask
 * that removes the group named at that position.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class GroupDeleteClickListener implements View.OnClickListener {
    private final EditGroupActivity.GroupListAdapter adapter;
    private final int position;

    GroupDeleteClickListener(EditGroupActivity.GroupListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A position at or beyond the adapter's count does nothing. A remove request carries the
        // old name and no new one.
        if (position < adapter.getCount()) {
            ModifyGroup group = new ModifyGroup(adapter.activity.groupNames.get(position),
                    null, ModifyGroup.Type.remove);
            adapter.activity.new ModifyGroupTask(group).startLoading();
        }
    }
}
