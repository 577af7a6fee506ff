package net.alnetro.juketek.activity;

import android.view.View;

/**
 * Title refresh: loads the skin list again.
 */
final class SkinMgrRefreshClickListener implements View.OnClickListener {

	final SkinMgrListActivity activity;

	SkinMgrRefreshClickListener(SkinMgrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// No loader exists when the screen was opened without a device type.
		if (activity.loadTask != null) {
			// The existing loader is reused rather than a new task being started.
			activity.loadTask.reloadData();
		}
	}
}
