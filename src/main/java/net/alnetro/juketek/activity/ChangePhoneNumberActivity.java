/*
 * Checks a form for a new mobile number, asks the cloud for a verification code, then submits the
 * change and updates the stored user. Both tasks build their ChangePhoneInfo from readForm when
 * they are constructed, joining the typed fields with the current user's uid and stored mobile.
 * Each task returns a caught LinkusException as its result, or null. A confirmed change rewrites
 * the user's mobile, and possibly the username, before AccountManager saves the user and the
 * screen closes.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.ChangePhoneInfo;
import net.alnetro.juketek.bean.User;
import net.alnetro.juketek.cloud.api.UserApi;
import net.alnetro.juketek.util.AccountManager;
import net.alnetro.juketek.view.dialog.DialogHelper;
import net.alnetro.linkus.helper.RegexValidator;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * Moves the account to a new mobile number: a code goes to the new number, and the change needs
 * that code and the login password.
 */
public class ChangePhoneNumberActivity extends BaseActivity {

	EditText newMobileInput;
	EditText smsCodeInput;
	EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);
		setupTitleBar(R.string.modify_phone);
		hideFunButton();
		((TextView) findViewById(R.id.current_mobile)).setText(LinkusApplication.getCurrentUser().mobile);
		newMobileInput = (EditText) findViewById(R.id.new_mobile);
		smsCodeInput = (EditText) findViewById(R.id.sms_code);
		passwordInput = (EditText) findViewById(R.id.password);
		findViewById(R.id.send_code_btn).setOnClickListener(new ChangePhoneNumberSendCodeListener(this));
		findViewById(R.id.submit_btn).setOnClickListener(new ChangePhoneNumberConfirmListener(this));
		findViewById(R.id.no_smscode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showSmsCodeErrorDialog(ChangePhoneNumberActivity.this);
			}
		});
	}

	/**
	 * Only the new number is needed to ask for a code; it is trimmed before the empty and format
	 * checks.
	 */
	final boolean validateSmsInput() {
		String mobile = newMobileInput.getText().toString().trim();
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
	 * The full check runs the number checks first, then requires a code and a password; the
	 * password is only tested for emptiness.
	 */
	final boolean validateInput() {
		if (!validateSmsInput()) {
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
		return true;
	}

	/**
	 * Runs when a task is constructed, so the snapshot holds the fields as they are at that
	 * moment. The number and code are trimmed and the password is kept as typed. The old mobile
	 * comes from the stored user, not from the screen.
	 */
	private ChangePhoneInfo readForm() {
		User user = LinkusApplication.getCurrentUser();
		ChangePhoneInfo info = new ChangePhoneInfo();
		info.username = user.uid;
		info.old_mobile = user.mobile;
		info.new_mobile = newMobileInput.getText().toString().trim();
		info.smscode = smsCodeInput.getText().toString().trim();
		info.password = passwordInput.getText().toString();
		info.appName = getString(R.string.app_name);
		return info;
	}

	final class SendCodeTask extends DataLoader {
		/**
		 * The code request sends the same snapshot as the change, including any code or password
		 * already typed.
		 */
		private final ChangePhoneInfo info = readForm();

		SendCodeTask() {
			super(ChangePhoneNumberActivity.this);
		}

		@Override
		protected final Object loadData() {
			try {
				UserApi.requestChangeMobileSms(info);
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			if (result != null) {
				showError((LinkusException) result);
			} else {
				showToast(R.string.sms_code_sent);
			}
		}
	}

	final class ConfirmTask extends DataLoader {
		private final ChangePhoneInfo info = readForm();

		ConfirmTask() {
			super(ChangePhoneNumberActivity.this);
		}

		@Override
		protected final void onPreLoad() {
			showProgress(R.string.loading);
		}

		@Override
		protected final Object loadData() {
			try {
				UserApi.changeMobile(info);
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			dismissProgress();
			if (result != null) {
				showError((LinkusException) result);
			} else {
				// The username check compares against the old number captured in readForm; when
				// the two differ, only the mobile changes and the login name stays.
				User user = LinkusApplication.getCurrentUser();
				// The number is also the login name when the user logs in with it.
				if (info.old_mobile != null && info.old_mobile.equals(user.username)) {
					user.username = info.new_mobile;
				}
				user.mobile = info.new_mobile;
				// The user is saved only after both fields are updated, so the saved copy has both
				// changes together.
				AccountManager.getInstance().saveUser(user);
				showToast(R.string.modify_phone_success);
				finishWithAnim();
			}
		}
	}
}
