/*
 * Returning true from the group-click callback consumes every group header tap, so the expandable
 * list never expands or collapses a group on its own.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickConsumeListener implements ExpandableListView.OnGroupClickListener {
    private final DevicesActivity activity;

    GroupClickConsumeListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
