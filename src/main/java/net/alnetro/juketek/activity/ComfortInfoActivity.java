/*
 * Loads the user's stored contact details into three fields as soon as the screen is created, and
 * sends edited details back through a submit listener. Both jobs run on DataLoader subclasses. The
 * load task ignores errors. The submit task carries a LinkusException back as its result, shows
 * it, or closes the screen on success.
 */
package net.alnetro.juketek.activity;

import android.os.Bundle;
import android.widget.EditText;

import net.alnetro.juketek.LinkusApplication;
import net.alnetro.juketek.R;
import net.alnetro.juketek.bean.UserComfort;
import net.alnetro.juketek.cloud.api.UserApi;
import net.alnetro.linkus.helper.app.DataLoader;
import net.alnetro.linkus.sdk.LinkusException;

/**
 * The user's contact details (name, address, mobile) kept by the cloud; the form opens with what
 * the cloud already holds.
 */
public class ComfortInfoActivity extends BaseActivity {

	EditText nameInput;
	EditText addressInput;
	EditText mobileInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comfort_info);
		setupTitleBar(R.string.perfect_info);
		hideFunButton();
		nameInput = (EditText) findViewById(R.id.name);
		addressInput = (EditText) findViewById(R.id.address);
		mobileInput = (EditText) findViewById(R.id.mobile);
		findViewById(R.id.submit_btn).setOnClickListener(new ComfortInfoSubmitListener(this));
		new ComfortInfoLoadTask().startLoading();
	}

	/** Fills the form from the cloud; nothing stored yet (or a failure) leaves it empty. */
	final class ComfortInfoLoadTask extends DataLoader {
		/**
		 * The uid is taken when the task is built in onCreate, before loading starts.
		 */
		private final String uid = LinkusApplication.getCurrentUser().uid;

		ComfortInfoLoadTask() {
			super(ComfortInfoActivity.this);
		}

		@Override
		protected final Object loadData() {
			try {
				return UserApi.getUserComfort(uid);
			} catch (LinkusException e) {
				return null;
			}
		}

		@Override
		protected final void onDataLoaded(Object result) {
			UserComfort info = (UserComfort) result;
			if (info != null) {
				// Each field is overwritten, so any text typed before the load returned is
				// replaced.
				nameInput.setText(info.name);
				addressInput.setText(info.address);
				mobileInput.setText(info.mobile);
			}
		}
	}

	final class ComfortInfoSubmitTask extends DataLoader {
		private final UserComfort info;

		/**
		 * The caller builds the UserComfort; the task only sends it and reports the outcome.
		 */
		ComfortInfoSubmitTask(ComfortInfoActivity activity, UserComfort info) {
			super(activity);
			this.info = info;
		}

		@Override
		protected final void onPreLoad() {
			showProgress(R.string.loading);
		}

		@Override
		protected final Object loadData() {
			try {
				UserApi.addUserComfort(info);
			} catch (LinkusException e) {
				return e;
			}
			return null;
		}

		@Override
		protected final void onDataLoaded(Object result) {
			dismissProgress();
			// A non-null result is the exception caught in loadData.
			if (result != null) {
				showError((LinkusException) result);
			} else {
				showToast(R.string.perfect_info_success);
				finishWithAnim();
			}
		}
	}
}
