/*
 * Dispatches clicks from the login screen's three buttons; any other view id does nothing.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.view.View;

import net.alnetro.juketek.R;

final class LoginClickListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				// The keyboard is hidden with the clicked view's window token before the login
				// attempt.
				this.activity.hideKeyboard(v.getWindowToken());
				this.activity.attemptLogin();
				return;
			case R.id.register_btn:
				// Request codes 10 and 11 let the activity tell a return from registration apart
				// from a return from password reset.
				this.activity.startActivityForResultWithAnim(new Intent(this.activity, RegisterActivity.class), 10);
				return;
			case R.id.find_pass_btn:
				this.activity.startActivityForResultWithAnim(new Intent(this.activity, ResetPsdActivity.class), 11);
				return;
			default:
		}
	}
}
