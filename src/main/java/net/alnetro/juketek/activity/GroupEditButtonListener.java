/*
 * Hides the adapter's delete buttons first, then shows the delete button bound to this row.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.Button;

final class GroupEditButtonListener implements View.OnClickListener {
    private final EditGroupActivity.GroupListAdapter adapter;
    private final Button button;

    GroupEditButtonListener(EditGroupActivity.GroupListAdapter adapter, Button button) {
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        adapter.hideDeleteButtons();
        button.setVisibility(View.VISIBLE);
    }
}
