package net.alnetro.juketek.activity;

/**
 * Moves from the sending phase to the searching indicator.
 */
final class OnboardingProgressRunnable implements Runnable {
	final OnboardingActivity activity;

	OnboardingProgressRunnable(OnboardingActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// 8 is GONE and 0 is VISIBLE.
		this.activity.sendInfoLoading.setVisibility(8);
		this.activity.searchDeviceLoading.setVisibility(0);
	}
}
