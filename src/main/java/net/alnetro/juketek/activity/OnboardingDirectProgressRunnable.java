/*
 * Returns the direct-onboarding screen from progress to content: hides loading, resets device
 * state, hides the progress layout and search spinner, and shows the content layout.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class OnboardingDirectProgressRunnable implements Runnable {
	final OnboardingDirectActivity activity;

	OnboardingDirectProgressRunnable(OnboardingDirectActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.hideLoading();
		this.activity.resetDeviceState();
		this.activity.progressLayout.setVisibility(View.GONE);
		this.activity.contentLayout.setVisibility(View.VISIBLE);
		this.activity.searchDeviceLoading.setVisibility(View.GONE);
	}
}
