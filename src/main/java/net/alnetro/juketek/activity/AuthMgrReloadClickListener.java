package net.alnetro.juketek.activity;

import android.view.View;

/**
 * Reload button. Each click starts a new load, and earlier loads are not cancelled here.
 */
final class AuthMgrReloadClickListener implements View.OnClickListener {

	final AuthMgrActivity activity;

	AuthMgrReloadClickListener(AuthMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Starts an inner LoadAuthedUsersTask of the activity on each click.
		activity.new LoadAuthedUsersTask(activity).startLoading();
	}
}
