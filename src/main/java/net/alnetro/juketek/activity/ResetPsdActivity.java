package net.alnetro.juketek.activity;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RegisterInfo;
import net.alnetro.juketek.cloud.api.UserApi;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * Forgotten password: the register form, with a code for a registered mobile and a new password.
 */
public class ResetPsdActivity extends RegisterActivity {

	/**
	 * The form, checks and result are inherited. On success the user still goes back with the new
	 * password for login.
	 */
	@Override
	protected int titleRes() {
		return R.string.find_password;
	}

	@Override
	protected void requestSms(RegisterInfo info) throws LinkusException {
		UserApi.requestResetPwdSms(info);
	}

	@Override
	protected void submit(RegisterInfo info) throws LinkusException {
		UserApi.resetPassword(info);
	}
}
