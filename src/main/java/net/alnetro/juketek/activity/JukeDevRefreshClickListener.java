/*
 * Click handler that asks its JukeDevActivity to reload the device list; the clicked view is
 * ignored.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class JukeDevRefreshClickListener implements View.OnClickListener {

	final JukeDevActivity activity;

	JukeDevRefreshClickListener(JukeDevActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.reloadDevices();
	}
}
