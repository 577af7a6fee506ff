/*
 * Runnable wrapper that calls the onboarding activity's onActivationTimeout from whichever thread
 * runs it.
 */
package net.alnetro.juketek.activity;

final class OnboardingErrorRunnable implements Runnable {
	final OnboardingActivity activity;

	OnboardingErrorRunnable(OnboardingActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.onActivationTimeout();
	}
}
