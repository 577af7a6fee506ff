/*
 * Shows the activation-failed state: progress is hidden, and a failure text plus the
 * direct-configuration button appear.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

final class OnboardingFailRunnable implements Runnable {
	final OnboardingActivity activity;

	OnboardingFailRunnable(OnboardingActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// Enabling the activate button again lets the user retry activation.
		this.activity.activateButton.setEnabled(true);
		this.activity.progressLayout.setVisibility(View.GONE);
		this.activity.failedText.setVisibility(View.VISIBLE);
		this.activity.directConfigButton.setVisibility(View.VISIBLE);
		this.activity.failedText.setText(R.string.activate_failed_to_direct_onboarding);
	}
}
