/*
 * Returning false lets every group header tap fall through to the expandable list's default
 * handling, which expands or collapses the tapped group.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickPassListener implements ExpandableListView.OnGroupClickListener {
    private final DevicesActivity activity;

    GroupClickPassListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }
}
