/*
 * Holds a ComingSoonActivity reference and handles clicks by taking no action.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class ComingSoonClickListener implements View.OnClickListener {
    final ComingSoonActivity activity;

    ComingSoonClickListener(ComingSoonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
