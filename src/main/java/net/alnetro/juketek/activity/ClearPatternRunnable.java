/*
 * Clears the drawn pattern on the activity's lock pattern view; PatternInputListener removes this
 * shared instance from the view's queue when a new pattern starts or the pattern is cleared.
 */
package net.alnetro.juketek.activity;

final class ClearPatternRunnable implements Runnable {
    final CreateGesturePasswordActivity activity;

    ClearPatternRunnable(CreateGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lockPatternView.clearPattern();
    }
}
