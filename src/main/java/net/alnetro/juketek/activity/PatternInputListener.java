/*
 * Drives the two-step gesture password creation: each drawn pattern is checked against the
 * activity's current stage, and updateStage is called with the next stage. The first pattern of at
 * least four cells is saved in chosenPattern, and a later pattern is compared with it. Starting or
 * clearing a pattern cancels any queued ClearPatternRunnable.
 */
package net.alnetro.juketek.activity;

import java.util.ArrayList;
import java.util.List;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.view.LockPatternView;

final class PatternInputListener implements LockPatternView.OnPatternListener {
    final CreateGesturePasswordActivity activity;

    PatternInputListener(CreateGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPatternStart() {

        // cancel any pending clear of the pattern
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
        activity.messageText.setText(R.string.lockpattern_recording_inprogress);
    }

    @Override
    public void onPatternCleared() {
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        
        // A null pattern is ignored.
        if (pattern != null) {
            if ((activity.stage == CreateGesturePasswordActivity.Stage.NeedToConfirm ) 
                    || (activity.stage == CreateGesturePasswordActivity.Stage.ConfirmWrong)) {
                // Confirming needs a saved first choice; reaching these stages without
                // chosenPattern raises an exception.
                if (activity.chosenPattern == null) throw new IllegalStateException("null chosen pattern in stage 'need " +
                        "to confirm");
                // List equality compares cells in order, so the same cells drawn in a different
                // order count as ConfirmWrong.
                if (activity.chosenPattern.equals(pattern)) {
                    activity.updateStage(CreateGesturePasswordActivity.Stage.ChoiceConfirmed);
                } else {
                    activity.updateStage(CreateGesturePasswordActivity.Stage.ConfirmWrong);
                }
            } else if (activity.stage == CreateGesturePasswordActivity.Stage.Introduction
                    || activity.stage == CreateGesturePasswordActivity.Stage.ChoiceTooShort) {
                // Fewer than 4 cells is too short: a 3-cell pattern gives ChoiceTooShort, a 4-cell
                // one becomes the first choice.
                if (pattern.size() < 4) {
                    activity.updateStage(CreateGesturePasswordActivity.Stage.ChoiceTooShort);
                } else {
                    // Copied into a new list so chosenPattern does not share the list object
                    // passed in.
                    activity.chosenPattern = new ArrayList<LockPatternView.Cell>(
                            pattern);
                    activity.updateStage(CreateGesturePasswordActivity.Stage.FirstChoiceValid);
                }
            } else {
                // Drawing in any other stage is rejected with an exception naming that stage.
                throw new IllegalStateException("Unexpected stage "
                        + activity.stage + " when "
                        + "entering the pattern.");
            }
        }
    }
}
