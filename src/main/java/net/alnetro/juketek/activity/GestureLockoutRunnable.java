/*
 * Starts a gesture lockout: it clears and disables the pattern view, then starts a countdown timer
 * and stores it on the activity.
 */
package net.alnetro.juketek.activity;

final class GestureLockoutRunnable implements Runnable {

	final UnlockGesturePasswordActivity activity;

	GestureLockoutRunnable(UnlockGesturePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.lockPatternView.clearPattern();
		activity.lockPatternView.setEnabled(false);
		activity.lockoutTimer = new GestureLockoutTimer(this).start();
	}

}
