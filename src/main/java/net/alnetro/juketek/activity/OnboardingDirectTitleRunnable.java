package net.alnetro.juketek.activity;

import android.widget.TextView;

/**
 * Prepares the title and the send indicator.
 */
final class OnboardingDirectTitleRunnable implements Runnable {
    final OnboardingDirectActivity activity;

    OnboardingDirectTitleRunnable(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	// The cast assumes titleView is a TextView.
	this.activity.setTitleView((TextView) this.activity.titleView);
	this.activity.sendInfoLoading.setVisibility(0);
	this.activity.tipsLayout.setVisibility(8);
	this.activity.nextButton.setVisibility(0);
    }
}
