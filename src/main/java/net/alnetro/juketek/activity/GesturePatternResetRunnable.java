/*
 * Clears the unlock view's pattern. It is posted two seconds after a wrong pattern and cancelled
 * when drawing starts.
 */
package net.alnetro.juketek.activity;

final class GesturePatternResetRunnable implements Runnable {

	final UnlockGesturePasswordActivity activity;

	GesturePatternResetRunnable(UnlockGesturePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.lockPatternView.clearPattern();
	}

}
