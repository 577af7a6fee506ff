/*
 * Runnable wrapper that calls showErrorState on the direct-onboarding activity from whichever
 * thread runs it.
 */
package net.alnetro.juketek.activity;

final class OnboardingDirectErrorRunnable implements Runnable {
	final OnboardingDirectActivity activity;

	OnboardingDirectErrorRunnable(OnboardingDirectActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.showErrorState();
	}
}
