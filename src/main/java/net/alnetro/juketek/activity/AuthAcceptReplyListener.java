/*
 * Routes the two invite buttons to AuthAcceptActivity's static reject and accept methods, passing
 * the activity the listener was built with; a click on any other view does nothing.
 */
package net.alnetro.juketek.activity;

import android.view.View;

import net.alnetro.juketek.R;

/**
 * Refuse and accept buttons of a pending device control invite.
 */
final class AuthAcceptReplyListener implements View.OnClickListener {
	final AuthAcceptActivity activity;

	AuthAcceptReplyListener(AuthAcceptActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.refuse_auth:
				AuthAcceptActivity.rejectInvite(activity);
				break;
			case R.id.accept_auth:
				AuthAcceptActivity.acceptInvite(activity);
				break;
			default:
				break;
		}
	}
}
