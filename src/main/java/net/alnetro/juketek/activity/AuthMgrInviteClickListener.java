/*
 * Forwards every click on the authorization management screen, whichever view was clicked, to the
 * activity's invite action.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class AuthMgrInviteClickListener implements View.OnClickListener {

	final AuthMgrActivity activity;

	AuthMgrInviteClickListener(AuthMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Opens the invite screen.
		activity.openAuthInvite();
	}
}
