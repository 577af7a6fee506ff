/*
 * Hides the progress layout and the send-info spinner and shows the device-search spinner, leaving
 * only the search spinner visible of the three.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class OnboardingDirectHideRunnable implements Runnable {
    final OnboardingDirectActivity activity;

    OnboardingDirectHideRunnable(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void run() {
	this.activity.progressLayout.setVisibility(View.GONE);
	this.activity.searchDeviceLoading.setVisibility(View.VISIBLE);
	this.activity.sendInfoLoading.setVisibility(View.GONE);
    }
}
