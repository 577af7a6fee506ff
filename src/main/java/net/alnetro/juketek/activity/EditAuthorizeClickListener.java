/*
 * Any click starts the activity's set-authorization task, whichever view was clicked, with no
 * checks beforehand.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class EditAuthorizeClickListener implements View.OnClickListener {
    private final EditAuthorizeActivity activity;

    EditAuthorizeClickListener(EditAuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.new SetAuthTask(activity).startLoading();
    }
}
