/*
 * Handles the direct-onboarding screen's buttons.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;
import net.alnetro.linkus.helper.SystemHelper;

final class OnboardingDirectClickListener implements View.OnClickListener {
    final OnboardingDirectActivity activity;

    OnboardingDirectClickListener(OnboardingDirectActivity activity) {
	this.activity = activity;
    }

    public final void onClick(View v) {
	switch (v.getId()) {
	case R.id.next_btn1:
	    // Onboarding starts only when the phone's current SSID matches what the activity expects;
	    // otherwise Wi-Fi settings open so the user can switch networks.
	    if (this.activity.isSsidMatched(this.activity.wifiHelper.getSSID())) {
		this.activity.startDirectOnboarding();
	    } else {
		SystemHelper.openWifiSettings(this.activity.getApplicationContext());
	    }
	    break;
	case R.id.retry_btn:
	    // Retry opens the standard OnboardingActivity and closes this screen.
	    this.activity.openActivity(OnboardingActivity.class);
	    this.activity.finish();
	    break;
	case R.id.connect_oriwifi_btn:
	    SystemHelper.openWifiSettings(this.activity.getApplicationContext());
	    break;
	}
    }
}
