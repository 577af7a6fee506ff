package net.alnetro.juketek.activity;

/**
 * Shows the search indicator and hides the send indicator.
 */
final class OnboardingDirectHideRunnable implements Runnable {
    final OnboardingDirectActivity activity;

    OnboardingDirectHideRunnable(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	// 8 is GONE and 0 is VISIBLE.
	this.activity.progressLayout.setVisibility(8);
	this.activity.searchDeviceLoading.setVisibility(0);
	this.activity.sendInfoLoading.setVisibility(8);
    }
}
