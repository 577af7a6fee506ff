/*
 * Checks a three-field password form and sends the change to the cloud on a DataLoader. The submit
 * button's listener gets this activity. validateInput shows a toast for the first rule that fails
 * and returns false. ModifyPasswordTask copies the form and the current user's JID when it is
 * built. It carries a LinkusException back as its result instead of throwing, and on success calls
 * logoutAndLogin.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.ModifyPasswordInfo;
import net.alnetro.juketek.cloud.api.UserApi;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * Changes the login password. The session signs its calls with the password it logged in with,
 * so after the change the user logs in again.
 */
public class ChangePasswordActivity extends BaseActivity {

	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText rePasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setupTitleBar(R.string.modify_pwd);
		hideFunButton();
		oldPasswordInput = (EditText) findViewById(R.id.old_password);
		newPasswordInput = (EditText) findViewById(R.id.new_password);
		rePasswordInput = (EditText) findViewById(R.id.re_password);
		findViewById(R.id.submit_btn).setOnClickListener(new ChangePasswordClickListener(this));
	}

	/**
	 * An empty old or new password stops first; the repeat must equal the new password exactly,
	 * with no trimming, so a trailing space counts as a difference.
	 */
	final boolean validateInput() {
		if (TextUtils.isEmpty(oldPasswordInput.getText())) {
			showToast(R.string.plz_input_old_password);
			return false;
		}
		if (TextUtils.isEmpty(newPasswordInput.getText())) {
			showToast(R.string.plz_input_new_password);
			return false;
		}
		if (!newPasswordInput.getText().toString().equals(rePasswordInput.getText().toString())) {
			showToast(R.string.password_not_same);
			return false;
		}
		return true;
	}

	final class ModifyPasswordTask extends DataLoader {
		private final ModifyPasswordInfo info = new ModifyPasswordInfo();

		/**
		 * The form is copied here, not in loadData, so edits to the fields after the task is built
		 * do not change what is sent.
		 */
		ModifyPasswordTask() {
			super(ChangePasswordActivity.this);
			info.jid = LinkusApplication.getCurrentUser().JID;
			info.old_password = oldPasswordInput.getText().toString();
			info.new_password = newPasswordInput.getText().toString();
			info.re_password = rePasswordInput.getText().toString();
		}

		@Override
		protected final void onPreLoad() {
			showProgress(R.string.loading);
		}

		@Override
		protected final Object loadData() {
			try {
				UserApi.modifyPassword(info);
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			dismissProgress();
			// A non-null result is always the exception caught in loadData, so the cast holds.
			if (result != null) {
				showError((LinkusException) result);
			} else {
				showToast(R.string.modify_pwd_success);
				logoutAndLogin();
			}
		}
	}
}
