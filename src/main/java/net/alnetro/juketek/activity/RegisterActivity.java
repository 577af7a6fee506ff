/*
 * Sign-up form with four fields that either asks for a verification code or submits the whole
 * form, with one DataLoader task doing both. onClick hides the keyboard, then checks only the
 * number for a code request, or every field for a submission. requestSms, submit and titleRes are
 * the hooks that ResetPsdActivity overrides to reuse the same form and flow for a password reset.
 * The task copies the form when it is built. After a successful submit it returns the mobile and
 * password in the result intent.
 */
package net.alnetro.juketek.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.RegisterInfo;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.cloud.api.UserApi;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.linkus.helper.RegexValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * New account: a code is sent to the mobile number, then the account is made with it. The result
 * (RESULT_OK, "user") lets LoginActivity log in at once.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText mobileInput;
	EditText smsCodeInput;
	EditText passwordInput;
	EditText rePasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setupTitleBar(titleRes());
		hideFunButton();
		mobileInput = (EditText) findViewById(R.id.mobile);
		smsCodeInput = (EditText) findViewById(R.id.sms_code);
		passwordInput = (EditText) findViewById(R.id.password);
		rePasswordInput = (EditText) findViewById(R.id.re_password);
		findViewById(R.id.send_code_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		findViewById(R.id.no_smscode).setOnClickListener(this);
	}

	/**
	 * Read once in onCreate for the title bar.
	 */
	protected int titleRes() {
		return R.string.register;
	}

	/** Register and reset send the same form to different calls. */
	protected void requestSms(RegisterInfo info) throws LinkusException {
		UserApi.requestRegisterSms(info);
	}

	protected void submit(RegisterInfo info) throws LinkusException {
		UserApi.register(info);
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, including the no-code help link.
		hideKeyboard(v.getWindowToken());
		switch (v.getId()) {
		case R.id.send_code_btn:
			if (validateMobile()) {
				// false selects the code request; the submit button below passes true to send the
				// full form.
				new SmsTask(false).startLoading();
			}
			break;
		case R.id.submit_btn:
			if (validateInput()) {
				new SmsTask(true).startLoading();
			}
			break;
		case R.id.no_smscode:
			DialogHelper.showSmsCodeErrorDialog(this);
			break;
		default:
			break;
		}
	}

	final boolean validateMobile() {
		String mobile = mobileInput.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast(R.string.plz_input_mobile);
			return false;
		}
		if (!RegexValidator.isMobileNumber(mobile)) {
			showToast(R.string.wrong_format_mobile);
			return false;
		}
		return true;
	}

	/**
	 * The number rules come first; the two passwords must match exactly as typed, without
	 * trimming.
	 */
	final boolean validateInput() {
		if (!validateMobile()) {
			return false;
		}
		if (TextUtils.isEmpty(smsCodeInput.getText())) {
			showToast(R.string.plz_input_smscode);
			return false;
		}
		if (TextUtils.isEmpty(passwordInput.getText())) {
			showToast(R.string.plz_input_password);
			return false;
		}
		if (!passwordInput.getText().toString().equals(rePasswordInput.getText().toString())) {
			showToast(R.string.password_not_same);
			return false;
		}
		return true;
	}

	/**
	 * Built when a task is constructed, so what is sent is the form as it stood at the click; the
	 * number and code are trimmed, the passwords are not.
	 */
	private RegisterInfo readForm() {
		RegisterInfo info = new RegisterInfo();
		info.mobile = mobileInput.getText().toString().trim();
		// The mobile number is the account name, as the login screen accepts it.
		info.uid = info.mobile;
		info.smscode = smsCodeInput.getText().toString().trim();
		info.password = passwordInput.getText().toString();
		info.re_password = rePasswordInput.getText().toString();
		info.appName = getString(R.string.app_name);
		return info;
	}

	/**
	 * Asks for a code, or with submit sends the whole form; returns the LinkusException that
	 * stopped it, or null.
	 */
	final class SmsTask extends DataLoader {
		private final boolean submit;
		private final RegisterInfo info = readForm();

		SmsTask(boolean submit) {
			super(RegisterActivity.this);
			this.submit = submit;
		}

		@Override
		protected final void onPreLoad() {
			showProgress(R.string.loading);
		}

		@Override
		protected final Object loadData() {
			try {
				if (submit) {
					// Calls the overridable hook, so in ResetPsdActivity the same branch resets
					// the password.
					submit(info);
				} else {
					requestSms(info);
				}
			} catch (LinkusException e) {
				// The exception becomes the result so onDataLoaded can show it.
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			dismissProgress();
			if (result != null) {
				showError((LinkusException) result);
			} else if (!submit) {
				showToast(R.string.sms_code_sent);
			} else {
				// The returned User carries the trimmed mobile as its username and the password as
				// typed.
				User user = new User();
				user.username = info.mobile;
				user.password = info.password;
				setResult(RESULT_OK, new Intent().putExtra("user", user));
				finishWithAnim();
			}
		}
	}
}
