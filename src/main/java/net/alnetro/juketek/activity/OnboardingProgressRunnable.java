/*
 * Swaps the onboarding screen's send-info spinner for the device-search spinner; nothing else on
 * the screen changes.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class OnboardingProgressRunnable implements Runnable {
	final OnboardingActivity activity;

	OnboardingProgressRunnable(OnboardingActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.sendInfoLoading.setVisibility(View.GONE);
		this.activity.searchDeviceLoading.setVisibility(View.VISIBLE);
	}
}
