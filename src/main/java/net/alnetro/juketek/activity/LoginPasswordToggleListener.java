/*
 * Switches the login password field between readable and masked text whenever its visibility
 * toggle changes.
 */
package net.alnetro.juketek.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import net.alnetro.juketek.view.PasswordEditText.PasswordVisibilityListener;

final class LoginPasswordToggleListener implements PasswordVisibilityListener {

	final LoginActivity activity;

	LoginPasswordToggleListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPasswordVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			// HideReturnsTransformationMethod shows the characters as typed, while
			// PasswordTransformationMethod replaces each one with a dot.
			this.activity.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			this.activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
