/*
 * Sets the stage back to Introduction, where PatternInputListener treats the next drawn pattern as
 * a new first choice.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class RestartStageClickListener implements View.OnClickListener {
    final CreateGesturePasswordActivity activity;

    RestartStageClickListener(CreateGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateStage(CreateGesturePasswordActivity.Stage.Introduction);
    }
}
