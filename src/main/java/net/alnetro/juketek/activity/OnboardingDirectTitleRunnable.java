/*
 * Moves the direct-onboarding screen to its sending view: the title shows the sending text, the
 * send spinner and next button appear, and the tips layout is removed.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class OnboardingDirectTitleRunnable implements Runnable {
    final OnboardingDirectActivity activity;

    OnboardingDirectTitleRunnable(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	this.activity.showSendingTitle(this.activity.titleView);
	this.activity.sendInfoLoading.setVisibility(View.VISIBLE);
	this.activity.tipsLayout.setVisibility(View.GONE);
	this.activity.nextButton.setVisibility(View.VISIBLE);
    }
}
