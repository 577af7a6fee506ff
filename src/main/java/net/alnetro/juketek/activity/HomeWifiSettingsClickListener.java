/*
 * Click handler that opens the system settings through SystemHelper, passing the application
 * context rather than the activity.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.linkus.helper.SystemHelper;

final class HomeWifiSettingsClickListener implements View.OnClickListener {

	HomeWifiSettingsClickListener(HomeTabActivity activity) {
		this.activity = activity;
	}

	final HomeTabActivity activity;

	@Override
	public final void onClick(View v) {
		SystemHelper.openSettings(activity.getApplicationContext());
	}

}
