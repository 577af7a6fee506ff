/*
 * Closes the group editor with RESULT_OK and the activity's finishing animation; the result is set
 * before finishing so that the caller receives it.
 */
package net.alnetro.juketek.activity;

import android.app.Activity;
import android.view.View;

final class EditGroupDoneListener implements View.OnClickListener {
    private final EditGroupActivity activity;

    EditGroupDoneListener(EditGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finishWithAnim();
    }
}
