/*
 * Click handler that closes its AuthAcceptActivity through finishWithAnim; the clicked view is
 * ignored.
 */
package net.alnetro.juketek.activity;

import android.view.View;

final class AuthAcceptClickListener implements View.OnClickListener {
	final AuthAcceptActivity activity;

	AuthAcceptClickListener(AuthAcceptActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.finishWithAnim();
	}
}
